/*
 * A wizard page where the user picks a FESA class design by name and then by version, filtered by
 * one of four access levels. Designs sit in four maps keyed by class name, each holding that
 * class's list of versions. The radio buttons carry the integers 0 to 3 as widget data; mouseDown
 * maps that number to one of the maps and passes it to setDesigns, which refills the name list in
 * sorted order. Selecting a name fills the version list, and selecting a version stores the
 * matching FesaClass as the current design. That design alone decides whether the page is
 * complete.
 */
package cern.fesa.plugin.pages;

import cern.fesa.model.FesaClass;
import cern.fesa.plugin.core.FesaPluginConfigurator;
import cern.fesa.plugin.core.FesaPluginConstants;

import java.util.Collections;
import java.util.Hashtable;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;

public class FesaSelectionClassWizardPage extends WizardPage implements SelectionListener, MouseListener {

	private List classNameList;
	private List classVersionsList;

	/**
	 * Map currently displayed; after createControl it points at whichever of the four access maps
	 * setDesigns last received, starting with readOnly.
	 */
	private Hashtable<String, java.util.List<FesaClass>> designs;
	private Hashtable<String, java.util.List<FesaClass>> readOnly;
	private Hashtable<String, java.util.List<FesaClass>> limitedAccess;
	private Hashtable<String, java.util.List<FesaClass>> fullAccess;
	private Hashtable<String, java.util.List<FesaClass>> creatorAccess;
	/**
	 * Design chosen by version selection; reset to null on every list event, so a change of class
	 * name clears any earlier choice.
	 */
	private FesaClass currentDesign = null;
	private Composite parent;
	/**
	 * Access level last clicked, read from the radio button's data; starts at 0.
	 */
	private int privileges;

	public FesaSelectionClassWizardPage() {
		super(FesaPluginConfigurator.getMessage(FesaPluginConstants.SELECT_FESA_CLASS_TITLE));
		this.setTitle(FesaPluginConfigurator.getMessage(FesaPluginConstants.SELECT_FESA_CLASS_TITLE));
		this.setDescription(FesaPluginConfigurator.getMessage(FesaPluginConstants.SELECT_FESA_CLASS_DESCRIPTION));
		this.designs = new Hashtable<String, java.util.List<FesaClass>>();
		this.readOnly = new Hashtable<String, java.util.List<FesaClass>>();
		this.limitedAccess = new Hashtable<String, java.util.List<FesaClass>>();
		this.fullAccess = new Hashtable<String, java.util.List<FesaClass>>();
		this.creatorAccess = new Hashtable<String, java.util.List<FesaClass>>();

	}

	public void createControl(Composite parent) {

		this.parent = parent;
		// the parent component (Composite) container
		Composite container = new Composite(parent, SWT.VERTICAL);

		// set up layout for whole container
		RowLayout layout = new RowLayout();
		layout.type = SWT.VERTICAL;
		layout.marginLeft = 50;
		layout.marginRight = 50;
		layout.marginTop = 20;
		layout.marginBottom = 50;
		layout.spacing = 20;
		container.setLayout(layout);

		this.createSelectionClass(container);
		this.setControl(container);
	}

	public FesaClass getCurrentFesaDesignSelected() {
		return this.currentDesign;
	}

	/**
	 * Serves both lists, since both register this listener; e.getSource tells which one fired.
	 */
	public void widgetDefaultSelected(SelectionEvent e) {

		java.util.List<FesaClass> versions = null;

		// reset current design
		this.currentDesign = null;
		String className = "";

		if (this.classNameList.getSelection().length > 0) {
			className = this.classNameList.getSelection()[0];
		}

		// selection of the class name
		if (e.getSource() == this.classNameList) {
			// Versions are listed in the map's list order, so index i of classVersionsList
			// corresponds to versions.get(i); the version branch below relies on that alignment.
			versions = this.designs.get(className);
			if (versions != null) {
				// clear listbox items
				this.classVersionsList.removeAll();
				// add the versions of the class to the selection list
				for (int i = 0; i < versions.size(); i++) {
					this.classVersionsList.add(versions.get(i).getVersion().toString());
				}
			}
		} else {
			// current version selection
			int index = this.classVersionsList.getSelectionIndex();
			// Re-reads the class's version list so the selected row index maps back to the
			// FesaClass at the same position.
			versions = this.designs.get(className);
			if (versions != null) {
				this.currentDesign = versions.get(index);
			}

		}
		// Example: clicking a class name always ends with currentDesign null, so the page becomes
		// incomplete until a version is chosen.
		this.setPageComplete(this.currentDesign != null);

	}

	public void widgetSelected(SelectionEvent e) {
		this.widgetDefaultSelected(e);
	}

	public void mouseDoubleClick(MouseEvent e) {
	}

	/**
	 * The Integer stored with setData in createSelectionClass selects the map; for example,
	 * clicking limited access (1) shows limitedAccess's class names. Values outside 0 to 3 leave
	 * the displayed map unchanged, although privileges still records them.
	 */
	public void mouseDown(MouseEvent e) {
		this.privileges = ((Integer) e.widget.getData()).intValue();
		switch (this.privileges) {
		case 0:
			this.setDesigns(this.readOnly);
			break;
		case 1:
			this.setDesigns(this.limitedAccess);
			break;
		case 2:
			this.setDesigns(this.fullAccess);
			break;
		case 3:
			this.setDesigns(this.creatorAccess);
			break;
		default:
			break;
		}
	}

	public void mouseUp(MouseEvent e) {

	}

	/**
	 * Completeness is derived directly from currentDesign, matching the flag widgetDefaultSelected
	 * sets.
	 */
	public boolean isPageComplete() {

		if (this.currentDesign != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Builds the label, the side-by-side name and version lists, the access-options label and the
	 * four radio buttons, then loads the read-only designs as the first view.
	 */
	private void createSelectionClass(Composite container) {
		/* first child component */
		Composite row1 = new Composite(container, SWT.NONE);

		/* set layout */
		RowLayout rowLayout1 = new RowLayout();
		rowLayout1.type = SWT.VERTICAL;
		row1.setLayout(rowLayout1);

		/* label */
		Label label = new Label(row1, SWT.NONE);
		label.setText(FesaPluginConfigurator.getMessage(FesaPluginConstants.CLASSES));

		/* second child component */
		Composite row2 = new Composite(row1, SWT.NONE);
		/* set layout */
		RowLayout rowLayout2 = new RowLayout();
		rowLayout2.marginLeft = 20;
		rowLayout2.marginTop = 20;
		row2.setLayout(rowLayout2);

		/* List of Class Names */
		this.classNameList = new List(row2, SWT.SINGLE | SWT.V_SCROLL | SWT.BORDER);
		RowData data = new RowData();
		data.width = 200;
		data.height = 100;
		this.classNameList.setLayoutData(data);
		this.classNameList.addSelectionListener(this);

		/* List of versions */
		this.classVersionsList = new List(row2, SWT.SINGLE | SWT.V_SCROLL | SWT.BORDER);
		RowData dataVersion = new RowData();
		dataVersion.width = 100;
		dataVersion.height = 100;
		this.classVersionsList.setLayoutData(dataVersion);
		this.classVersionsList.addSelectionListener(this);

		Composite row3 = new Composite(row1, SWT.NONE);
		/* set layout */
		RowLayout rowLayout3 = new RowLayout();
		rowLayout3.type = SWT.VERTICAL;
		rowLayout3.marginLeft = 20;
		rowLayout3.marginTop = 20;
		row3.setLayout(rowLayout3);

		/* label */
		Label options = new Label(row3, SWT.NONE);
		options.setText(FesaPluginConfigurator.getMessage(FesaPluginConstants.ACCESS_OPTIONS));

		/* access option buttons */
		Composite row4 = new Composite(row1, SWT.NONE);
		/* set layout */
		RowLayout rowLayout4 = new RowLayout();
		rowLayout4.type = SWT.VERTICAL;
		rowLayout4.marginLeft = 20;
		rowLayout4.marginTop = 20;
		row4.setLayout(rowLayout4);

		Button readOnly = new Button(row4, SWT.RADIO);
		readOnly.setText(FesaPluginConfigurator.getMessage(FesaPluginConstants.READ_ONLY));
		// The data values 0 to 3 must match the cases in mouseDown.
		readOnly.setData(Integer.valueOf(0));
		readOnly.addMouseListener(this);

		Button limitedAccess = new Button(row4, SWT.RADIO);
		limitedAccess.setText(FesaPluginConfigurator.getMessage(FesaPluginConstants.LIMITED_ACCESS));
		limitedAccess.setData(Integer.valueOf(1));
		limitedAccess.addMouseListener(this);

		Button fullAccess = new Button(row4, SWT.RADIO);
		fullAccess.setText(FesaPluginConfigurator.getMessage(FesaPluginConstants.FULL_ACCESS));
		fullAccess.setData(Integer.valueOf(2));
		fullAccess.addMouseListener(this);

		Button creatorAccess = new Button(row4, SWT.RADIO);
		creatorAccess.setText(FesaPluginConfigurator.getMessage(FesaPluginConstants.CREATOR_ACCESS));
		creatorAccess.setData(Integer.valueOf(3));
		creatorAccess.addMouseListener(this);

		// first load the classes with read only rights and select the button to
		// read only access
		this.setDesigns(this.readOnly);
		// The radio selection is set by code here, which raises no mouse event, so setDesigns is
		// called directly just above to keep the list and the button in step.
		readOnly.setSelection(true);

	}

	/**
	 * Rebuilds only the name list from the new map's keys; the version list and currentDesign are
	 * left as they were until a list is clicked again.
	 */
	public void setDesigns(Hashtable<String, java.util.List<FesaClass>> designs) {
		this.designs = designs;
		this.classNameList.removeAll();
		// Hashtable keys come back in no set order, so they are copied to a list and sorted; for
		// example, keys {B, A} show as A then B.
		java.util.List<String> names = Collections.list(this.designs.keys());

		// set a sorted order to the list
		Collections.sort(names);

		// load the names on the list without duplicates
		for (int i = 0; i < names.size(); i++) {
			this.classNameList.add(names.get(i));
		}
	}

	public int getPrivileges() {
		return this.privileges;
	}

	public void setPrivileges(int privileges) {
		this.privileges = privileges;
	}

	public Composite getParent() {
		return this.parent;
	}

	public void setParent(Composite parent) {
		this.parent = parent;
	}

}
