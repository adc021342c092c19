/*
 * Command handler that opens the copy deploy unit wizard, chosen by the ID set in the constructor,
 * through the base wizard handler.
 */
package cern.fesa.plugin.handlers;

import cern.fesa.plugin.wizard.New.FesaCopyDeployUnitWizard;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class FesaCopyDeployUnit extends FesaWizardBaseHandler {

	public FesaCopyDeployUnit() {
		id = FesaCopyDeployUnitWizard.ID;
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		super.execute(event);
		return null;
	}

}
