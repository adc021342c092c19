/*
 * Wizard page with a read-only combo of the releases from FesaConfigurator. The page starts
 * incomplete and becomes complete once a release is selected. Owners read the choice with
 * getCurrentFesaVersion, which also works before the control exists.
 */
package cern.fesa.plugin.pages;

import cern.fesa.controllayer.FesaConfigurator;
import cern.fesa.plugin.core.FesaPluginConfigurator;
import cern.fesa.plugin.core.FesaPluginConstants;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Choice of a FESA release among those the configurator found.
 */
public class FesaVersionSelectionWizardPage extends WizardPage {

	private Combo versionCombo;

	public FesaVersionSelectionWizardPage() {
		super(FesaPluginConfigurator.getMessage(FesaPluginConstants.SELECT_FESA_VERSION_TITLE));
		setTitle(FesaPluginConfigurator.getMessage(FesaPluginConstants.SELECT_FESA_VERSION_TITLE));
		setDescription(FesaPluginConfigurator.getMessage(FesaPluginConstants.SELECT_FESA_VERSION_DESCRIPTION));
	}

	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		RowLayout layout = new RowLayout(SWT.VERTICAL);
		layout.marginLeft = 50;
		layout.marginTop = 20;
		layout.spacing = 20;
		container.setLayout(layout);

		Label label = new Label(container, SWT.NONE);
		label.setText("Select FESA version");

		versionCombo = new Combo(container, SWT.READ_ONLY);
		versionCombo.setLayoutData(new RowData(150, SWT.DEFAULT));
		// The releases are read once, when the control is built.
		versionCombo.setItems(getListFesaVersion());
		versionCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A read-only combo holds only listed items, so any selection completes the page;
				// updateButtons makes the wizard check canFinish again.
				setPageComplete(!getCurrentFesaVersion().isEmpty());
				getContainer().updateButtons();
			}
		});
		// Nothing is preselected, so Finish stays off until the user picks a release.
		setPageComplete(false);
		setControl(container);
	}

	/**
	 * The release chosen, "" while none is.
	 */
	public String getCurrentFesaVersion() {
		// An empty string rather than null lets callers test with isEmpty, as the wizards do.
		if (versionCombo == null || versionCombo.isDisposed() || versionCombo.getSelectionIndex() < 0) {
			return "";
		}
		return versionCombo.getItem(versionCombo.getSelectionIndex());
	}

	/**
	 * The releases offered.
	 */
	public String[] getListFesaVersion() {
		return FesaConfigurator.getInstance().getFesaVersions();
	}
}
