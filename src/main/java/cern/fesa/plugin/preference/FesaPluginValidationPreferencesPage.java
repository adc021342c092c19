package cern.fesa.plugin.preference;

import cern.fesa.plugin.core.FesaPluginConfigurator;
import cern.fesa.plugin.core.FesaPluginConstants;
import cern.fesa.plugin.utils.FesaPluginUtils;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

/**
 * Preferences of the plug-in
 * 
 */
public class FesaPluginValidationPreferencesPage extends PreferencePage implements IWorkbenchPreferencePage {

    /**
     * Log - logger
     */
    private static final Logger LOGGER = Logger.getLogger(FesaPluginValidationPreferencesPage.class);

    /**
     * plug-in preferences
     */
    private ScopedPreferenceStore preferences;

    /**
     * the combo box containing the error level
     */
    private Combo validationLevelCombo;

    /**
     * the combo box containing the validation steps
     */
    private Combo validationStateCombo;

    /**
     * Creates the content of the page.
     */
    @Override
    protected Control createContents(final Composite parent) {
        Composite entryTable = new Composite(parent, SWT.NONE);
        GridData data = new GridData(GridData.FILL_VERTICAL);
        entryTable.setLayoutData(data);
        GridLayout layout = new GridLayout();
        entryTable.setLayout(layout);

        Composite logComposite = new Composite(entryTable, SWT.NONE);
        GridLayout logLayout = new GridLayout();
        logLayout.numColumns = 2;
        logComposite.setLayout(logLayout);
        data = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING);
        logComposite.setLayoutData(data);

        Composite levelComposite = new Composite(entryTable, SWT.NONE);
        GridLayout levelLayout = new GridLayout();
        levelLayout.numColumns = 2;
        levelComposite.setLayout(levelLayout);
        data = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING);
        levelComposite.setLayoutData(data);

        Label level = new Label(levelComposite, SWT.NONE);
        level.setText("Set validation level");

        validationLevelCombo = new Combo(levelComposite, SWT.NONE);
        validationLevelCombo.setItems(FesaPluginConstants.ERROR_LEVELS);
        // Stored levels start at 1 and combo positions at 0. Stored 1 selects the first entry. A
        // missing key reads as 0, giving -1, which SWT ignores and leaves the combo empty.
        validationLevelCombo.select(preferences.getInt(FesaPluginConstants.ERROR_LEVEL) - 1);

        Label steps = new Label(levelComposite, SWT.NONE);
        steps.setText("Set validation condition");

        validationStateCombo = new Combo(levelComposite, SWT.NONE);
        validationStateCombo.setItems(FesaPluginConstants.VALIDATION_STEPS);
        // Same 1-based mapping as the error level. Stored 2 selects the second entry.
        validationStateCombo.select(preferences.getInt(FesaPluginConstants.VALIDATION_STEP) - 1);

        return entryTable;
    }

    /**
     * Initialisation of the plug-in preferences
     */
    public void init(final IWorkbench workbench) {
        // createContents reads this store, so it must be set here first.
        preferences = (ScopedPreferenceStore) FesaPluginConfigurator.getDefault().getPreferenceStore();
    }

    /**
     * Nothing is reset to default
     */
    @Override
    protected void performDefaults() {
    }

    /**
     * Set the validation level in the preferences when the ok button is pressed.
     */
    @Override
    public boolean performOk() {
        // Converts back to the stored 1-based value: the third entry, index 2, is stored as 3.
        // With nothing selected, -1 becomes 0.
        int errorLevel = validationLevelCombo.getSelectionIndex() + 1;
        // Preferences are set in the FESA Eclipse plugin preferences
        preferences.setValue(FesaPluginConstants.ERROR_LEVEL, errorLevel);
        // Preferences are set in the FESA configurator (the one which has to work)
        FesaPluginConfigurator.getDefault().getFesaConfigurator().setValidationLevel(errorLevel);

        int validationStep = validationStateCombo.getSelectionIndex() + 1;
        // Preferences are set in the FESA Eclipse plugin preferences
        preferences.setValue(FesaPluginConstants.VALIDATION_STEP, validationStep);
        // Preferences are set in the FESA configurator (the one which has to work)
        FesaPluginConfigurator.getDefault().getFesaConfigurator().setValidationStep(validationStep);

        // The configurator already holds the new values, so they take effect even if saving fails.
        // The failure is reported and true is still returned.
        try {
            preferences.save();
        } catch (IOException e) {
            LOGGER.error(e.getMessage(), e);
            FesaPluginUtils.showError(e.getMessage());
        }

        return true;
    }
}
