/*
 * Command handler that opens the wizard named by the ID set in the constructor, via the base
 * wizard handler, then refreshes the workspace so anything the wizard created appears.
 */
package cern.fesa.plugin.handlers;

import cern.fesa.plugin.utils.FesaPluginUtils;
import cern.fesa.plugin.wizard.New.FesaAddFECWizard;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class FesaAddFEC extends FesaWizardBaseHandler {

	public FesaAddFEC() {
		id = FesaAddFECWizard.ID;
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		super.execute(event);
		FesaPluginUtils.refreshWorkspace();
		return null;
	}

}
