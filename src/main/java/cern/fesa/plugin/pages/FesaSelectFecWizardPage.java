package cern.fesa.plugin.pages;

import cern.fesa.plugin.core.FesaPluginConfigurator;
import cern.fesa.plugin.core.FesaPluginConstants;

import java.util.Arrays;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;

public class FesaSelectFecWizardPage extends WizardPage implements SelectionListener {

	private List fecListBox;

	private String[] fecNames;

	public FesaSelectFecWizardPage() {
		super(FesaPluginConfigurator.getMessage(FesaPluginConstants.SELECT_FEC_TITLE));
		setTitle(FesaPluginConfigurator.getMessage(FesaPluginConstants.SELECT_FEC_TITLE));
		setDescription(FesaPluginConfigurator.getMessage(FesaPluginConstants.SELECT_FEC_DESCRIPTION));
	}

	/**
	 * Builds the list empty; items are filled in setVisible each time the page is shown, so names
	 * set after createControl still appear.
	 */
	public void createControl(Composite parent) {
		/* the parent component (Composite) container */
		Composite container = new Composite(parent, SWT.VERTICAL);

		/* set up layout for whole container */
		RowLayout layout = new RowLayout();
		layout.type = SWT.VERTICAL;
		layout.marginLeft = 50;
		layout.marginRight = 50;
		layout.marginTop = 20;
		layout.marginBottom = 50;
		layout.spacing = 20;
		container.setLayout(layout);

		/* first child component */
		Composite row1 = new Composite(container, SWT.NONE);

		/* set layout */
		RowLayout rowLayout1 = new RowLayout();
		rowLayout1.type = SWT.VERTICAL;
		row1.setLayout(rowLayout1);

		/* label */
		Label label = new Label(row1, SWT.NONE);
		label.setText(FesaPluginConfigurator.getMessage(FesaPluginConstants.SELECT_FEC_NAME));

		/* second child component */
		Composite row2 = new Composite(row1, SWT.NONE);
		/* set layout */
		RowLayout rowLayout2 = new RowLayout();
		rowLayout2.marginLeft = 20;
		rowLayout2.marginTop = 20;
		row2.setLayout(rowLayout2);

		/* List of FECs */
		RowData data = new RowData();
		this.fecListBox = new List(row2, SWT.SINGLE | SWT.V_SCROLL | SWT.BORDER);
		this.fecListBox.addSelectionListener(this);
		data.width = 200;
		data.height = 200;
		this.fecListBox.setLayoutData(data);
		// select first item in the list; the page is complete once setVisible shows a name
		this.fecListBox.select(0);
		setPageComplete(false);

		setControl(container);

		// sort the FEC names string array
		if (this.fecNames != null) {
			Arrays.sort(this.fecNames);
		}

	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// Rebuilds the list on every show so it matches the current fecNames; removeAll first
		// keeps entries from being added twice.
		if (visible) {
			// clear listbox items
			this.fecListBox.removeAll();
			// original content, sorted
			if (this.fecNames != null) {
				Arrays.sort(this.fecNames);
				for (int i = 0; i < this.fecNames.length; i++) {
					this.fecListBox.add(this.fecNames[i]);
				}
			}
			// select first item in the list
			if (this.fecNames != null && this.fecNames.length > 0) {
				this.fecListBox.select(0);
				setPageComplete(true);
			}
		}
	}

	public void widgetDefaultSelected(SelectionEvent e) {
		// if list's items count is > 0 enable selection button
		if (this.fecListBox.getItemCount() > 0 && this.fecListBox.getSelectionIndex() != -1) {
			setPageComplete(true);
		} else {
			// disable selection button
			setPageComplete(false);
		}

	}

	public void widgetSelected(SelectionEvent e) {
		widgetDefaultSelected(e);
	}

	/**
	 * @return FEC name selected
	 */
	public String getFecName() {
		// Precondition: an item is selected. Whitespace around the stored name is dropped.
		return this.fecListBox.getItem(this.fecListBox.getSelectionIndex()).trim();
	}

	public String[] getFecNames() {
		return this.fecNames;
	}

	/**
	 * Stores the array reference without copying it.
	 */
	public void setFecNames(String[] fecNames) {
		this.fecNames = fecNames;
	}
}
