/*
 * Command handler that opens the deploy unit update version wizard, chosen by the ID set in the
 * constructor, through the base wizard handler.
 */
package cern.fesa.plugin.handlers;

import cern.fesa.plugin.wizard.New.FesaDeployUpdateVersionWizard;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class FesaDeployUnitUpdateVersion extends FesaWizardBaseHandler {

	public FesaDeployUnitUpdateVersion() {
		id = FesaDeployUpdateVersionWizard.ID;
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		super.execute(event);
		return null;
	}

}
