/*
 * Asks for a new FEC name and lists the FEC names that already exist, so the typed name can be
 * checked against them. The owner sets the public file and fesaDeployUnit fields before the
 * control is built. createControl then fills the list through getFECNamesInWorkspace, which also
 * keeps the sorted names in FECsInWorkspace. Each edit of the text box runs modifyText, which
 * marks the page complete only for a non-empty trimmed name that is not in that array, and getText
 * returns that trimmed name.
 */
package cern.fesa.plugin.pages;

import cern.fesa.controllayer.FesaUtils;
import cern.fesa.model.FesaDeployUnit;
import cern.fesa.model.FesaException;
import cern.fesa.plugin.core.FesaPluginConfigurator;
import cern.fesa.plugin.core.FesaPluginConstants;

import java.io.File;
import java.util.Arrays;

import org.apache.log4j.Logger;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class FesaGetFECNameWizardPage extends WizardPage implements
		ModifyListener {

	private static final Logger LOGGER = Logger
			.getLogger(FesaGetFECNameWizardPage.class);

	/**
	 * Both must be set before createControl runs, since it loads the list at its end; if file is
	 * left null, no names are loaded.
	 */
	public FesaDeployUnit fesaDeployUnit;
	public File file;

	private Text textBox;
	private Composite composite;
	private org.eclipse.swt.widgets.List list;
	/**
	 * Stays null until a load succeeds, and while it is null no name counts as taken.
	 */
	String[] FECsInWorkspace = null;

	/**
	 * Create the wizard page.
	 */
	public FesaGetFECNameWizardPage() {
		super(FesaPluginConfigurator
				.getMessage(FesaPluginConstants.NEW_PROJECT_TITLE));
		setTitle(FesaPluginConfigurator
				.getMessage(FesaPluginConstants.NEW_PROJECT_TITLE));
		setDescription(FesaPluginConfigurator
				.getMessage(FesaPluginConstants.NEW_PROJECT_DESCRIPTION));
	}

	@Override
	public void performHelp() {
	}

	/**
	 * Create contents of the wizard.
	 * 
	 * @param parent
	 */
	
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

		// The page starts incomplete, and only modifyText can change that.
		setPageComplete(false);

		setControl(container);

		Label label = new Label(container, SWT.NONE);
		label.setText(FesaPluginConfigurator
				.getMessage(FesaPluginConstants.ADD_NAME));

		this.textBox = new Text(container, SWT.BORDER);
		this.textBox.setLayoutData(new RowData(185, SWT.DEFAULT));

		this.textBox.addModifyListener(this);

		composite = new Composite(container, SWT.NONE);
		composite.setLayoutData(new RowData(271, 235));

		Label lblExistingFecsIn = new Label(composite, SWT.NONE);
		lblExistingFecsIn.setBounds(0, 10, 251, 19);
		lblExistingFecsIn.setText("Existing FECs in workspace");

		list = new org.eclipse.swt.widgets.List(composite, SWT.BORDER
				| SWT.V_SCROLL);
		list.setBounds(0, 35, 207, 190);

		container.setTabList(new Control[] { textBox, composite });

		getFECNamesInWorkspace();
	}

	public void getFECNamesInWorkspace() {
		try {
			if (file != null) {
				FECsInWorkspace = FesaUtils.getFECNames(this.file,
						fesaDeployUnit.getDeployUnitName());
				// Sorted in natural String order, so uppercase names come before lowercase ones in
				// the list.
				Arrays.sort(FECsInWorkspace);
				this.list.setItems(FECsInWorkspace);
			}
		} catch (FesaException e) {
			// On failure the array keeps its previous value and the list is left as it was.
			LOGGER.error(e.getMessage());

		}
	}

	/*
	 * Returns true if FEC name exists
	 */
	private boolean checkFECName()
	{
		if (FECsInWorkspace != null) {
			for (String s : FECsInWorkspace) {
				// This is an exact, case-sensitive match against the trimmed input: with "abc"
				// stored, " abc " is taken but "ABC" is not.
				if (s.equals(this.getText()))
					return true;
			}

		}
		return false;
	}

	public void modifyText(ModifyEvent e) {
		boolean pageComplete = false;

		// An empty name, or one taken once trimmed, leaves the page incomplete.
		if (!this.getText().isEmpty() && this.checkFECName() == false) {
			pageComplete = true;
		}

		this.setPageComplete(pageComplete);
	}

	public String getText() {
		return this.textBox.getText().trim();
	}

}
