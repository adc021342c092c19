package cern.fesa.plugin.preference;

import cern.fesa.plugin.core.FesaPluginConfigurator;
import cern.fesa.plugin.core.FesaPluginConstants;
import cern.fesa.plugin.utils.FesaPluginUtils;
import cern.fesa.plugin.utils.LoggingConfig;
import cern.fesa.utils.ServiceLocator;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

/**
 * Preferences of the log
 * 
 */
public class FesaPluginLogPreferencesPage extends PreferencePage implements IWorkbenchPreferencePage {

    /**
     * Log - logger
     */
    private static final Logger LOGGER = Logger.getLogger(FesaPluginLogPreferencesPage.class);

    /**
     * plug-in preferences
     */
    private ScopedPreferenceStore preferences;

    /**
     * the entry containing the log directory
     */
    private Text logText;

    /**
     * The combo box containing the log level
     */
    private Combo logLevel;

    /**
     * The combo box containing the autosave delay
     */
    private Combo saveDelay;

    /**
     * Creates the content of the page: the log directory entry and the log level combo box.
     */
    @Override
    protected Control createContents(final Composite parent) {
        Composite entryTable = new Composite(parent, SWT.NONE);
        GridData data = new GridData(GridData.FILL_VERTICAL);
        entryTable.setLayoutData(data);
        GridLayout layout = new GridLayout();
        entryTable.setLayout(layout);

        Label text = new Label(entryTable, SWT.NONE);
        text.setText("Set log directory ");

        Composite logComposite = new Composite(entryTable, SWT.NONE);
        GridLayout logLayout = new GridLayout();
        logLayout.numColumns = 2;
        logComposite.setLayout(logLayout);
        data = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING);
        logComposite.setLayoutData(data);

        logText = new Text(logComposite, SWT.BORDER);
        data = new GridData(GridData.FILL_HORIZONTAL);
        logText.setLayoutData(data);

        Button button = new Button(logComposite, SWT.PUSH);
        button.setText("Browse...");
        button.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(final SelectionEvent e) {
                handleBrowse();
            }
        });

        Composite levelComposite = new Composite(entryTable, SWT.NONE);
        GridLayout levelLayout = new GridLayout();
        levelLayout.numColumns = 2;
        levelComposite.setLayout(levelLayout);
        data = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING);
        levelComposite.setLayoutData(data);

        Label level = new Label(levelComposite, SWT.NONE);
        level.setText("Log level");

        logLevel = new Combo(levelComposite, SWT.NONE);
        // Both fields are filled from the LoggingConfig service each time the page is built, not
        // read from the preference store set in init.
        LoggingConfig logConf = ServiceLocator.getService(LoggingConfig.class);
        // Logging configuration information
        logText.setText(logConf.getLogDirectory());
        // Items are set before select because select refers to a position in the current list. SWT
        // ignores an index outside that list and leaves nothing selected.
        logLevel.setItems(logConf.getLevelsAsString());
        logLevel.select(logConf.getLevelIndex());

        Label save = new Label(levelComposite, SWT.NONE);
        save.setText("Autosave");
        // The index into SAVE_DELAYS is stored; the activator reads it at start-up.
        saveDelay = new Combo(levelComposite, SWT.READ_ONLY);
        saveDelay.setItems(FesaPluginConstants.SAVE_DELAYS);
        saveDelay.select(preferences.getInt(FesaPluginConstants.SAVE_DELAY));

        return entryTable;
    }

    /**
     * Initialisation of the plugin preferences
     */
    public void init(final IWorkbench workbench) {
        // The workbench calls init before createContents and performOk, which both use this field.
        // The cast fails unless the plug-in store is a ScopedPreferenceStore.
        preferences = (ScopedPreferenceStore) FesaPluginConfigurator.getDefault().getPreferenceStore();
    }

    /**
     * Nothing is reset to default
     */
    @Override
    protected void performDefaults() {
    }

    /**
     * Set the log directory in the preferences when the ok button is pressed.<br>
     * Restart of eclipse is necessary for the logger to work well.
     */
    @Override
    public boolean performOk() {
        // getSelectionIndex gives -1 when no level is selected, and that value is passed on
        // unchanged. Both setters write into the same store, which is saved once below.
        LoggingConfig logConf = ServiceLocator.getService(LoggingConfig.class);
        logConf.setLogDirectory(logText.getText(), preferences);
        logConf.setLogLevel(logLevel.getSelectionIndex(), preferences);
        preferences.setValue(FesaPluginConstants.SAVE_DELAY, saveDelay.getSelectionIndex());
        try {
            // On a failed save the page returns false, so the preference dialog stays open and the
            // restart message is not shown.
            preferences.save();
        } catch (IOException e) {
            FesaPluginUtils.showError(e.getMessage());
            LOGGER.error(e);
            return false;
        }
        // Reached only after a successful save.
        FesaPluginUtils.showMessage(FesaPluginConfigurator.getMessage(FesaPluginConstants.RESTART_ECLIPSE));
        return true;
    }

    /**
     * Lets the user choose the log directory and puts it in the entry
     */
    private void handleBrowse() {
        // Opens a new directory dialog
        DirectoryDialog fileDialog = new DirectoryDialog(PlatformUI.getWorkbench().getDisplay().getActiveShell());
        // The dialog is modal on the active shell and blocks until the user picks a directory or
        // cancels.
        String directory = fileDialog.open();
        // The dialog returns null when cancelled
        if (directory != null) {
            logText.setText(directory);
        }
    }
}
