package cern.fesa.plugin.handlers;

import cern.fesa.plugin.utils.FesaPluginUtils;
import cern.fesa.plugin.wizard.New.FesaNewInstanceWizard;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * <code>FesaNewInstance</code> opens the new instance wizard to generate new
 * instance from instance design.
 */
public class FesaNewInstance extends FesaWizardBaseHandler {
    public FesaNewInstance() {
        super();
        id = FesaNewInstanceWizard.ID;
    }

    @Override
    public Object execute(final ExecutionEvent event) throws ExecutionException {
        super.execute(event);
        // Refreshes after dialog.open() returns, so files written on disk by the wizard appear in
        // the workspace.
        FesaPluginUtils.refreshWorkspace();
        return null;
    }
}
