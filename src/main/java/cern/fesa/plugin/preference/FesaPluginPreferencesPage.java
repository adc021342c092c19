package cern.fesa.plugin.preference;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Preferences of the plug-in
 * 
 */
public class FesaPluginPreferencesPage extends PreferencePage implements IWorkbenchPreferencePage {

    /**
     * Creates the contents of the preference page.
     */
    @Override
    protected Control createContents(final Composite parent) {
        // This page has only a heading label and no fields, so there is nothing to load, reset or
        // store.
        Composite entryTable = new Composite(parent, SWT.NONE);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        entryTable.setLayoutData(data);
        GridLayout layout = new GridLayout();
        entryTable.setLayout(layout);

        Label text = new Label(entryTable, SWT.NONE);
        text.setText("Preferences for the FESA Eclipse plugin");
        return entryTable;
    }

    /**
     * Nothing to initialise
     */
    public void init(final IWorkbench workbench) {

    }

    /**
     * Nothing is reset to default
     */
    @Override
    protected void performDefaults() {

    }

    /**
     * Action when the data have to be saved
     */
    @Override
    public boolean performOk() {

        // With no fields of its own, this defers to PreferencePage, which accepts the OK.
        return super.performOk();
    }
}
