/*
 * Command handler that opens the copy class wizard, chosen by the ID set in the constructor,
 * through the base wizard handler.
 */
package cern.fesa.plugin.handlers;

import cern.fesa.plugin.wizard.New.FesaCopyClassWizard;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class FesaCopyClass extends FesaWizardBaseHandler {

	public FesaCopyClass() {
		id = FesaCopyClassWizard.ID;
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		super.execute(event);
		return null;
	}

}
