/*
 * Collects the repository sharing choice for a new project: a check box, the derived repository
 * URL, and login and password fields prefilled from the repository configurator. The owner sets
 * projectName and the FESA-class flag before createControl, because the URL label is computed
 * there from both. Toggling the check box enables or disables the other controls through
 * enableControls and refreshes the URL. Typing in the credential fields runs modifyText, which
 * completes the page only while sharing is checked and both fields are non-empty.
 * getShareProjectAutomatically reports sharing as active only when the box is checked and
 * checkRepositoryCredentials finds a stored login and password.
 */
package cern.fesa.plugin.pages;

import cern.fesa.controllayer.FesaConfigurator;
import cern.fesa.controllayer.FesaRepositoryConfigurator;
import cern.fesa.plugin.core.FesaPluginConfigurator;
import cern.fesa.plugin.core.FesaPluginConstants;

import org.apache.log4j.Logger;
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.equinox.security.storage.StorageException;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

/**
 * 
 * This page holds the repository sharing settings of a new project
 * 
 */
public class FesaRepositorySettingsWizardPage extends WizardPage implements
		ModifyListener {

	private static final Logger LOGGER = Logger
			.getLogger(FesaRepositorySettingsWizardPage.class);

	/**
	 * Cast to ScopedPreferenceStore; it is read for the saved share-automatically choice.
	 */
	private ScopedPreferenceStore preferences;

	private Button btnShareAutomatically;

	private Text textLogin;
	private Text textPassword;
	private Label lblPassword;
	private Label lblLogin;
	private Label lblrepositoryURL;

	/**
	 * Empty by default, which makes determineRepositoryLocation return an empty URL.
	 */
	private String projectName = "";
	private boolean isFESAClass;

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public boolean isFESAClass() {
		return isFESAClass;
	}

	public void setFESAClass(boolean isFESAClass) {
		this.isFESAClass = isFESAClass;
	}

	/**
	 * Create the wizard page.
	 */
	public FesaRepositorySettingsWizardPage() {
		super(
				FesaPluginConfigurator
						.getMessage(FesaPluginConstants.SHARE_NEW_PROJECT_REPOSITORY_SETTINGS_TITLE));
		setTitle(FesaPluginConfigurator
				.getMessage(FesaPluginConstants.SHARE_NEW_PROJECT_REPOSITORY_SETTINGS_TITLE));
		setDescription(FesaPluginConfigurator
				.getMessage(FesaPluginConstants.SHARE_NEW_PROJECT_REPOSITORY_SETTINGS_DESCRIPTION));
	}

	/**
	 * Create contents of the wizard.
	 * 
	 * @param parent
	 */
	public void createControl(Composite parent) {

		preferences = (ScopedPreferenceStore) FesaPluginConfigurator
				.getDefault().getPreferenceStore();

		FesaRepositoryConfigurator fesaRepositoryConfigurator = FesaPluginConfigurator
				.getDefault().getFesaConfigurator().getRepositoryConfigurator();

		Composite container = new Composite(parent, SWT.VERTICAL);

		// The page starts incomplete; only modifyText, with sharing checked, can complete it.
		setPageComplete(false);

		setControl(container);
		container.setLayout(new FormLayout());

		btnShareAutomatically = new Button(container, SWT.CHECK);
		FormData fd_btnShareAutomatically = new FormData();
		fd_btnShareAutomatically.top = new FormAttachment(0, 5);
		fd_btnShareAutomatically.left = new FormAttachment(0, 5);
		btnShareAutomatically.setLayoutData(fd_btnShareAutomatically);
		btnShareAutomatically
				.setText("Share new project automatically into repository");

		// The last saved choice becomes the initial state of the box.
		boolean selected = preferences
				.getBoolean(FesaPluginConstants.REPOSITORY_SHAREAUTOMATICALLY);

		btnShareAutomatically.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// The URL label is shown and refreshed only when the box is checked and stored
				// credentials exist; a checked box without stored credentials is handled like an
				// unchecked one.
				if (getShareProjectAutomatically()) {
					enableControls(true);
					lblrepositoryURL.setVisible(true);
					lblrepositoryURL.setText(determineRepositoryLocation());
					LOGGER.trace("Share project " + projectName
							+ " automatically into repository.");
				} else {
					enableControls(false);
					lblrepositoryURL.setVisible(false);
					lblrepositoryURL.setText("");
					LOGGER.trace("Don't share project " + projectName
							+ " automatically into repository.");
				}

			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		// This is set after the listener is attached, but SWT does not send selection events for
		// setSelection, so the initial enabled state is applied separately at the end of
		// createControl.
		btnShareAutomatically.setSelection(selected);

		lblrepositoryURL = new Label(container, SWT.NONE);
		FormData fd_lblrepositoryURL = new FormData();
		fd_lblrepositoryURL.right = new FormAttachment(0, 556);
		fd_lblrepositoryURL.top = new FormAttachment(0, 33);
		fd_lblrepositoryURL.left = new FormAttachment(0, 5);
		lblrepositoryURL.setLayoutData(fd_lblrepositoryURL);
		// Computed once here from the current projectName and class flag; it is recomputed only
		// when the check box is toggled.
		lblrepositoryURL.setText(determineRepositoryLocation());

		lblLogin = new Label(container, SWT.NONE);
		FormData fd_lblLogin = new FormData();
		fd_lblLogin.left = new FormAttachment(btnShareAutomatically, 0,
				SWT.LEFT);
		lblLogin.setLayoutData(fd_lblLogin);
		lblLogin.setText("Login");

		textLogin = new Text(container, SWT.BORDER);
		FormData fd_textLogin = new FormData();
		fd_textLogin.right = new FormAttachment(100, -330);
		fd_textLogin.left = new FormAttachment(lblLogin, 67);
		textLogin.setLayoutData(fd_textLogin);

		String login = fesaRepositoryConfigurator.getLogin();
		// Login and password are filled from the repository configurator, while
		// checkRepositoryCredentials reads what the repository preference page stored.
		textLogin.setText(login); // Fill login information

		lblPassword = new Label(container, SWT.NONE);
		// Form attachments tie the login row to the password row: the login label sits 16 pixels
		// above the password label and the login text 6 pixels above the password text, which is
		// fixed 93 pixels from the top.
		fd_lblLogin.bottom = new FormAttachment(lblPassword, -16);
		FormData fd_lblPassword = new FormData();
		fd_lblPassword.top = new FormAttachment(0, 103);
		fd_lblPassword.left = new FormAttachment(btnShareAutomatically, 0,
				SWT.LEFT);
		lblPassword.setLayoutData(fd_lblPassword);
		lblPassword.setText("Password");

		textPassword = new Text(container, SWT.PASSWORD | SWT.BORDER);
		fd_textLogin.bottom = new FormAttachment(textPassword, -6);
		FormData fd_textPassword = new FormData();
		fd_textPassword.right = new FormAttachment(textLogin, 0, SWT.RIGHT);
		fd_textPassword.left = new FormAttachment(lblPassword, 41);
		fd_textPassword.top = new FormAttachment(0, 93);
		textPassword.setLayoutData(fd_textPassword);

		String password = fesaRepositoryConfigurator.getPassword();
		textPassword.setText(password); // Fill login information

		// Typing in either field updates the page's completeness.
		textLogin.addModifyListener(this);
		textPassword.addModifyListener(this);

		// Uses the same rule as the check box listener, so if stored credentials are missing the
		// fields start disabled even when the box is checked.
		enableControls(getShareProjectAutomatically());
	}

	/*
	 * Enable or disable controls
	 */
	private void enableControls(boolean enable) {
		// The check box itself stays enabled, so sharing can always be turned back on.
		lblrepositoryURL.setEnabled(enable);

		lblLogin.setEnabled(enable);
		textLogin.setEnabled(enable);
		lblPassword.setEnabled(enable);
		textPassword.setEnabled(enable);

	}

	/*
	 * Returns the repository URL based on project name
	 */
	private String determineRepositoryLocation() {

		String url;

		// Example: with projectName "demo", a FESA class gives the class repository base plus
		// "/demo", and anything else gives the deploy-unit repository base plus "/demo".
		if (isFESAClass()) {
			url = FesaConfigurator.getInstance().getLabConfigurator()
					.getSVNrepoClass()
					+ "/" + this.projectName;
		} else {
			url = FesaConfigurator.getInstance().getLabConfigurator()
					.getSVNrepoDeployUnit()
					+ "/" + this.projectName;

		}
		// Return empty string if project name is not set
		if (projectName.isEmpty())
			url = "";

		return url;
	}

	public void modifyText(ModifyEvent e) {
		// While the box is unchecked, edits leave completeness unchanged.
		if (btnShareAutomatically.getSelection() == true) {
			setPageComplete(this.textLogin.getText().length() > 0
					&& this.textPassword.getText().length() > 0);
		}

	}

	/*
	 * Returns true if project should be shared automatically to the repository
	 */
	public boolean getShareProjectAutomatically() {
		// Reads the stored credentials on every call, not the values typed in the login and
		// password fields.
		if (btnShareAutomatically.getSelection() == true
				&& this.checkRepositoryCredentials() == true)
			return true;
		else
			return false;
	}

	/**
	 * The login comes from the plug-in's preferences and the password from the secure-storage node
	 * "fesa.plugin.uilayer", where the repository preference page stores them. Both must be
	 * non-empty, and a StorageException counts as missing credentials.
	 */
	public boolean checkRepositoryCredentials() // Returns true if login and password are stored
	{
		boolean credentialsStored = false;
		String username = "";
		String password = "";

		ISecurePreferences root = SecurePreferencesFactory.getDefault();
		ISecurePreferences node = root.node(FesaPluginConfigurator.PLUGIN_ID);
		try {
			// The stored password is read first; a StorageException from this call skips the login
			// read and leaves the result false.
			password = node.get(FesaPluginConstants.REPOSITORY_PASSWORD, "");
			username = FesaPluginConfigurator.getDefault().getPreferenceStore().getString(FesaPluginConstants.REPOSITORY_LOGIN);

			if ((!username.isEmpty()) && (!password.isEmpty()))
				credentialsStored = true;

		} catch (StorageException e) {
			LOGGER.error(e);
			LOGGER.error("SVN credentials are not available. Please configure SVN preferences.");
		}

		return credentialsStored;
	}
}
