/*
 * Command handler that sets the inherited wizard id to the class delivery wizard's id, so the base
 * execute validates and then opens that wizard.
 */
package cern.fesa.plugin.handlers.export;

import cern.fesa.plugin.wizard.export.FesaDeliveryClassWizard;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class FesaDeliverClass extends FesaExportWizardBaseHandler {

	public FesaDeliverClass() {
		id = FesaDeliveryClassWizard.ID;
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		super.execute(event);
		return null;
	}

}
