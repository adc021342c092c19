/*
 * Command handler that opens the design update version wizard, chosen by the ID set in the
 * constructor, through the base wizard handler.
 */
package cern.fesa.plugin.handlers;

import cern.fesa.plugin.wizard.New.FesaDesignUpdateVersionWizard;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class FesaDesignUpdateVersion extends FesaWizardBaseHandler {

	public FesaDesignUpdateVersion() {
		id = FesaDesignUpdateVersionWizard.ID;
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		super.execute(event);
		return null;
	}

}
