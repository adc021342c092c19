/*
 * Collects one free-text name in a single bordered text box and reports it, trimmed, through
 * getText. Each edit runs modifyText, which marks the page complete once the box holds any
 * characters, and asking for help launches a fixed training video.
 */
package cern.fesa.plugin.pages;

import cern.fesa.plugin.core.FesaPluginConfigurator;
import cern.fesa.plugin.core.FesaPluginConstants;
import cern.fesa.plugin.utils.FesaPluginUtils;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class FesaGetTextWizardPage extends WizardPage implements ModifyListener {

	private Text textBox;

	/**
	 * Create the wizard page.
	 */
	public FesaGetTextWizardPage() {
		super(FesaPluginConfigurator
				.getMessage(FesaPluginConstants.NEW_PROJECT_TITLE));
		setTitle(FesaPluginConfigurator
				.getMessage(FesaPluginConstants.NEW_PROJECT_TITLE));
		setDescription(FesaPluginConfigurator
				.getMessage(FesaPluginConstants.NEW_PROJECT_DESCRIPTION));
	}

	@Override
	public void performHelp() {
		FesaPluginUtils.launchVideo("My Very First Fesa Class");

	}

	/**
	 * Create contents of the wizard.
	 * 
	 * @param parent
	 */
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

		RowData data;

		// row1 stacks the label above row2, and row2 indents the text box 20 pixels from the left
		// and from the top.
		Composite row1 = new Composite(container, SWT.NONE);
		RowLayout layout2 = new RowLayout();
		layout2.type = SWT.VERTICAL;
		row1.setLayout(layout2);

		Label label = new Label(row1, SWT.NONE);
		label.setText(FesaPluginConfigurator
				.getMessage(FesaPluginConstants.ADD_NAME));

		Composite row2 = new Composite(row1, SWT.NONE);
		RowLayout layout3 = new RowLayout();
		layout3.marginLeft = 20;
		layout3.marginTop = 20;
		row2.setLayout(layout3);

		data = new RowData();

		// The box is sized through RowData at 200 by 20 pixels rather than by its content.
		textBox = new Text(row2, SWT.BORDER);
		data.width = 200;
		data.height = 20;
		textBox.setLayoutData(data);

		this.textBox.addModifyListener(this);

		// The page starts incomplete, so the wizard cannot advance until the first edit fires
		// modifyText.
		setPageComplete(false);

		setControl(container);
	}

	

	public void modifyText(ModifyEvent e) {
		boolean pageComplete = false;

		// The length is taken before trimming, so the page completes as soon as the box is
		// non-empty.
		if (this.textBox.getText().length() > 0) {
			pageComplete = true;
		}

		this.setPageComplete(pageComplete);
	}

	public String getText() {
		return this.textBox.getText().trim();
	}

}
