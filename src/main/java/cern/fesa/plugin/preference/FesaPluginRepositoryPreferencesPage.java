/*
 * Edits the repository login, the repository password and whether new projects are shared
 * automatically. init must run before createContents, since createContents reads the share flag
 * from the preference store that init sets. createContents fills the fields from the repository
 * configurator. performOk stores the login and share flag in the plug-in preference store, stores
 * the password in Eclipse secure storage, and then pushes all three values back into the
 * repository configurator. performApply and performDefaults both end up saving through performOk.
 */
package cern.fesa.plugin.preference;

import cern.fesa.controllayer.FesaRepositoryConfigurator;
import cern.fesa.plugin.core.FesaPluginConfigurator;
import cern.fesa.plugin.core.FesaPluginConstants;
import cern.fesa.plugin.utils.FesaPluginUtils;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.equinox.security.storage.StorageException;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

/**
 * Preferences of the plug-in
 * 
 */
public class FesaPluginRepositoryPreferencesPage extends PreferencePage implements IWorkbenchPreferencePage {

    /**
     * Log - logger
     */
    private static final Logger LOGGER = Logger.getLogger(FesaPluginRepositoryPreferencesPage.class);

    /**
     * plug-in preferences
     */
    private ScopedPreferenceStore preferences;

    /**
     * The text containing the repository login name
     */
    private Text loginText;

    /**
     * The text containing the repository password
     */
    private Text passwordText;

    /**
     * The button share new FESA projects automatically
     */
    private Button btnShareNewProjects;

    /**
     * Creates the content of the page: two text entries, one for the login and one for the password.
     */
    @Override
    protected Control createContents(final Composite parent) {
        Composite entryTable = new Composite(parent, SWT.NONE);
        // This configurator is the source of the current login and password, which fill the fields
        // and decide the initial state of the check box.
        final FesaRepositoryConfigurator fesaRepositoryConfigurator = FesaPluginConfigurator.getDefault()
                .getFesaConfigurator().getRepositoryConfigurator();
        GridData data = new GridData(GridData.FILL_VERTICAL);
        entryTable.setLayoutData(data);
        GridLayout layout = new GridLayout();
        entryTable.setLayout(layout);

        Label text = new Label(entryTable, SWT.NONE);
        text.setText("Set parameters ");

        // Login

        Composite loginComposite = new Composite(entryTable, SWT.NONE);
        GridLayout loginLayout = new GridLayout();
        loginLayout.numColumns = 2;
        loginComposite.setLayout(loginLayout);
        data = new GridData(GridData.FILL_HORIZONTAL);
        data.grabExcessHorizontalSpace = true;
        loginComposite.setLayoutData(data);

        Label login = new Label(loginComposite, SWT.NONE);
        login.setText("Login:");

        loginText = new Text(loginComposite, SWT.BORDER);
        // getLogin must not return null, because SWT Text.setText rejects null and the isEmpty
        // checks below call a method on this value.
        final String currentLogin = fesaRepositoryConfigurator.getLogin();
        loginText.setText(currentLogin);
        data = new GridData(769);
        loginText.setLayoutData(data);

        // Password

        Composite passwordComposite = new Composite(entryTable, SWT.NONE);
        GridLayout passwordLayout = new GridLayout();
        passwordLayout.numColumns = 2;
        passwordComposite.setLayout(passwordLayout);
        data = new GridData(GridData.FILL_HORIZONTAL);
        data.grabExcessHorizontalSpace = true;
        passwordComposite.setLayoutData(data);

        Label password = new Label(passwordComposite, SWT.NONE);
        password.setText("Password:");

        // SWT.PASSWORD masks the typed characters.
        passwordText = new Text(passwordComposite, SWT.PASSWORD | SWT.BORDER);
        final String currentPassword = fesaRepositoryConfigurator.getPassword();
        passwordText.setText(currentPassword);
        data = new GridData(769);
        passwordText.setLayoutData(data);

        // Share projects

        new Label(entryTable, SWT.NONE);

        btnShareNewProjects = new Button(entryTable, SWT.CHECK);
        btnShareNewProjects.setText("Share new FESA projects automatically into repository");
        // preferences is only set in init, so this line depends on the workbench calling init
        // before createContents.
        boolean selected = preferences.getBoolean(FesaPluginConstants.REPOSITORY_SHAREAUTOMATICALLY);
        // Automatic sharing is never selected when password or login is blank
        btnShareNewProjects.setSelection(selected && !currentLogin.isEmpty() && !currentPassword.isEmpty());
        // Button can only be pressed if neither password nor login is blank
        btnShareNewProjects.setEnabled(!currentLogin.isEmpty() && !currentPassword.isEmpty());

        return entryTable;
    }

    /**
     * Apply the preferences
     */
    @Override
    protected void performApply() {
        // Share button is only enabled when neither login nor password is blank
        btnShareNewProjects.setEnabled(!loginText.getText().isEmpty() && !passwordText.getText().isEmpty());

        // JFace PreferencePage.performApply calls performOk, so Apply also saves all values and
        // updates the configurator.
        super.performApply();
    }

    /**
     * Initialisation of the plug-in preferences
     */
    public void init(final IWorkbench workbench) {
        preferences = (ScopedPreferenceStore) FesaPluginConfigurator.getDefault().getPreferenceStore();

        FesaPluginConfigurator.getDefault().setPassword();
    }

    /**
     * Set the preferences to default
     */
    @Override
    protected void performDefaults() {
        // Login
        loginText.setText(preferences.getDefaultString(FesaPluginConstants.REPOSITORY_LOGIN));
        // Only the login is reset; the password and share flag keep what is on screen. Calling
        // performOk saves the reset login at once, without waiting for OK.
        performOk();
    }

    /**
     * Action when the data have to be saved
     */
    @Override
    public boolean performOk() {
        // The login and share flag go to the ordinary preference store; the password is kept out
        // of it and written only to secure storage below.
        preferences.setValue(FesaPluginConstants.REPOSITORY_LOGIN, loginText.getText());
        preferences.setValue(FesaPluginConstants.REPOSITORY_SHAREAUTOMATICALLY,
                btnShareNewProjects.getSelection());
        ISecurePreferences root = SecurePreferencesFactory.getDefault();
        ISecurePreferences node = root.node(FesaPluginConfigurator.PLUGIN_ID);
        try {
            preferences.save();
            // The third argument set to true asks secure storage to encrypt the stored password.
            node.put(FesaPluginConstants.REPOSITORY_PASSWORD, passwordText.getText(), true);
            // Flushing the root writes the secure node to disk. Because preferences.save runs
            // first, an IOException there skips both the put and the flush, so the password is not
            // persisted.
            root.flush();
        } catch (IOException e) {
            // Save failures are logged and shown, but the method continues and still returns true,
            // so the dialog closes anyway.
            LOGGER.error(e);
            FesaPluginUtils.showError(e.getMessage());
        } catch (StorageException e) {
            LOGGER.error(e);
            FesaPluginUtils.showError(e.getMessage());
        }
        // The configurator is updated whatever the outcome of saving, so the running plug-in uses
        // the entered values even when persisting them failed.
        FesaRepositoryConfigurator fesaRepositoryConfigurator = FesaPluginConfigurator.getDefault()
                .getFesaConfigurator().getRepositoryConfigurator();
        fesaRepositoryConfigurator.setLogin(loginText.getText());
        fesaRepositoryConfigurator.setPassword(passwordText.getText());
        fesaRepositoryConfigurator.setShareAutomatically(btnShareNewProjects.getSelection());
        return true;
    }
}
