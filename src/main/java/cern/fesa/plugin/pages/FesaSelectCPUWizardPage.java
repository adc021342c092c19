/*
 * A wizard page that offers a read-only drop-down of CPU names, taken from the lab configurator,
 * and lets the user pick one. createControl builds nested row layouts and fills the combo. It then
 * selects the first entry, so the page starts complete whenever any CPU exists. widgetSelected
 * recomputes completeness after each choice, and getCPU returns the chosen text. getCPU reads the
 * combo, so createControl must run first.
 */
package cern.fesa.plugin.pages;

import cern.fesa.controllayer.FesaConfigurator;
import cern.fesa.plugin.core.FesaPluginConfigurator;
import cern.fesa.plugin.core.FesaPluginConstants;

import org.apache.log4j.Logger;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class FesaSelectCPUWizardPage extends WizardPage implements SelectionListener {

	private static final Logger LOGGER = Logger.getLogger(FesaSelectCPUWizardPage.class);
	private Combo cpuCombo;

	/**
	 * Reports how many CPU names the combo holds, or 0 when createControl has not yet built the
	 * combo, so callers may ask before the page is shown.
	 */
	public int getCPUComboItemNumber() {
		if (this.cpuCombo != null) {
			return this.cpuCombo.getItemCount();
		}

		return 0;
	}

	public FesaSelectCPUWizardPage() {
		super(FesaPluginConfigurator.getMessage(FesaPluginConstants.SELECT_CPU_TITLE));
		setTitle(FesaPluginConfigurator.getMessage(FesaPluginConstants.SELECT_CPU_TITLE));
		setDescription(FesaPluginConfigurator.getMessage(FesaPluginConstants.SELECT_CPU_DESCRIPTION));
	}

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
		label.setText("Select CPU");

		/* second child component */
		Composite row2 = new Composite(row1, SWT.NONE);
		/* set layout */
		RowLayout rowLayout2 = new RowLayout();
		rowLayout2.marginLeft = 20;
		rowLayout2.marginTop = 20;
		row2.setLayout(rowLayout2);

		// List of CPU
		cpuCombo = new Combo(row2, SWT.READ_ONLY);
		cpuCombo.addSelectionListener(this);
		RowData data = new RowData();
		data.width = 100;
		data.height = 20;
		cpuCombo.setLayoutData(data);

		// Items are set only here, when the control is built, so the list reflects the
		// configuration at that moment.
		cpuCombo.setItems(FesaConfigurator.getInstance().getLabConfigurator().getCpus());

		// select first item in the list
		if (cpuCombo.getItemCount() > 0) {
			cpuCombo.select(0);
			setPageComplete(true);
		} else {
			// disable selection button
			setPageComplete(false);
		}
		setControl(container);
	}

	public void widgetDefaultSelected(SelectionEvent e) {
	}

	/**
	 * The page is complete only when the combo has items and one of them is selected (index not
	 * -1).
	 */
	public void widgetSelected(SelectionEvent e) {
		// if list's items count is > 0 enable selection button
		if (cpuCombo.getItemCount() > 0 && cpuCombo.getSelectionIndex() != -1) {
			setPageComplete(true);
		} else {
			// disable selection button
			setPageComplete(false);
		}
	}

	/**
	 * Returns the text of the selected item; it relies on a selection existing, which
	 * createControl arranges whenever the combo is non-empty.
	 */
	public String getCPU() {
		return cpuCombo.getItem(cpuCombo.getSelectionIndex());
	}

}
