/*
 * A wizard page that offers project kinds as radio buttons inside a group on a horizontal sash
 * form; only a FESA class button is created, and it starts selected with the page complete.
 * mouseDown maps the clicked button's label to a number kept in currentSelection, 1 for the FESA
 * class text and 2 for the deploy-unit text. It also tells the enclosing
 * FesaAddFesaProjectWizard's template page whether to enable its buttons. Because of that cast,
 * this page must be hosted by that wizard.
 */
package cern.fesa.plugin.pages;

import cern.fesa.model.FesaException;
import cern.fesa.plugin.core.FesaPluginConfigurator;
import cern.fesa.plugin.core.FesaPluginConstants;
import cern.fesa.plugin.utils.FesaPluginUtils;
import cern.fesa.plugin.wizard.New.FesaAddFesaProjectWizard;

import org.apache.log4j.Logger;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class FesaSelectionProjectNatureWizardPage extends WizardPage implements MouseListener {

	private static final Logger LOGGER = Logger.getLogger(FesaSelectionProjectNatureWizardPage.class);

	/**
	 * 1 means FESA class and 2 means deploy unit, as set in mouseDown.
	 */
	private int currentSelection = 1;

	private Group buttonsPanel;

	public FesaSelectionProjectNatureWizardPage() {
		super(FesaPluginConfigurator.getMessage(FesaPluginConstants.SELECT_PROJECTNATURE_TITLE));
		setTitle(FesaPluginConfigurator.getMessage(FesaPluginConstants.SELECT_PROJECTNATURE_TITLE));
		setDescription(FesaPluginConfigurator.getMessage(FesaPluginConstants.SELECT_PROJECTNATURE_DESCRIPTION));
	}

	public void createControl(Composite parent) {
		/* the parent component (Composite) container */
		SashForm container = new SashForm(parent, SWT.HORIZONTAL);
		// set up layout for whole container
		GridLayout containerLayout = new GridLayout();
		containerLayout.numColumns = 1;
		containerLayout.marginTop = 20;
		containerLayout.marginBottom = 20;

		container.setLayout(containerLayout);
		// The sash form is registered as the page control before its children are added; the group
		// and the row become its two panes.
		setControl(container);

		// panel of buttons
		this.buttonsPanel = new Group(container, SWT.HORIZONTAL);
		GridLayout buttonsLayout = new GridLayout();
		this.buttonsPanel.setLayout(buttonsLayout);
		// The layout object is shared, so setting numColumns after setLayout still takes effect.
		buttonsLayout.numColumns = 1;

		Composite row1 = new Composite(container, SWT.NONE);
		RowLayout rowLayout1 = new RowLayout();
		rowLayout1.type = SWT.VERTICAL;
		row1.setLayout(rowLayout1);

		try {
			// add the button to create a FESA class
			addButtons();
		} catch (FesaException e) {
			LOGGER.error(e.getMessage(), e);
			// The dialog shows the message of a new FesaException rather than the caught one,
			// whose details go only to the log.
			FesaPluginUtils.showError(new FesaException().getMessage());
		}

	}

	public void mouseDoubleClick(MouseEvent e) {
	}

	/**
	 * add the button to create a FESA class
	 * 
	 * @throws FesaException
	 *             an exception
	 */
	private void addButtons() throws FesaException {
		Button button = new Button(this.buttonsPanel, SWT.RADIO);
		button.setText("FESA class");
		button.addMouseListener(this);
		button.setToolTipText("Create a FESA class");
		button.pack();
		// select first one
		button.setSelection(true);
		// Selecting the button in code fires no mouse event, so the selection number and page
		// completeness are set here directly.
		this.currentSelection = 1;
		setPageComplete(true);

		this.buttonsPanel.layout();
	}

	public void mouseDown(MouseEvent e) {
		// check the selection and set up the current read wizard page
		if (e.widget instanceof Button) {
			Button button = (Button) e.widget;
			// Buttons are told apart by their text, so these strings must match the labels given
			// to the buttons; a click on any other button changes nothing.
			if (button.getText().equals("FESA class")) {
				this.currentSelection = 1;
				((FesaAddFesaProjectWizard) getWizard()).getTemplatePage().enableButtons(true);
				setPageComplete(true);
			} else if (button.getText().equals("FESA deploy unit")) {
				this.currentSelection = 2;
				((FesaAddFesaProjectWizard) getWizard()).getTemplatePage().enableButtons(false);
				setPageComplete(true);
			}
		}
	}

	public void mouseUp(MouseEvent e) {
	}

	public int getCurrentSelection() {
		return this.currentSelection;
	}

	public void setCurrentSelection(int currentSelection) {
		this.currentSelection = currentSelection;
	}

}
