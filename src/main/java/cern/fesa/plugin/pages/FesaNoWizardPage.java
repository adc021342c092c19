/*
 * Builds a dead-end wizard page that shows only a prompt to cancel and never becomes complete. The
 * constructor looks up the given message key for the page name, title and description, and
 * createControl then replaces the title with "Error".
 */
package cern.fesa.plugin.pages;

import cern.fesa.plugin.core.FesaPluginConfigurator;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Error page that only asks the user to cancel the wizard.
 */
public class FesaNoWizardPage extends WizardPage {


	public FesaNoWizardPage(String title) {
		super(FesaPluginConfigurator.getMessage(title));
		setTitle(FesaPluginConfigurator.getMessage(title));
		setDescription(FesaPluginConfigurator.getMessage(title));
	}

	@Override
	public void createControl(Composite parent) {

		Composite container = new Composite(parent, SWT.VERTICAL);

		RowLayout layout = new RowLayout();
		layout.type = SWT.VERTICAL;
		layout.marginLeft = 50;
		layout.marginRight = 50;
		layout.marginTop = 20;
		layout.marginBottom = 50;
		layout.spacing = 20;

		container.setLayout(layout);

		Composite row1 = new Composite(container, SWT.NONE);
		RowLayout layout2 = new RowLayout();
		layout2.type = SWT.VERTICAL;
		row1.setLayout(layout2);

		Label label = new Label(row1, SWT.NONE);
		label.setText("Please press Cancel button");

		setTitle("Error");
		// Left incomplete so that the wizard offers no way forward from this page.
		setPageComplete(false);

		setControl(container);
	}
}
