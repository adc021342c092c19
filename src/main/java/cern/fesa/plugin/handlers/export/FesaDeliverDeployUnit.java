/*
 * Command handler that points the inherited wizard id at the deploy-unit delivery wizard; execute
 * only delegates to the base handler and returns null.
 */
package cern.fesa.plugin.handlers.export;

import cern.fesa.plugin.wizard.export.FesaDeliveryDeployUnitWizard;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class FesaDeliverDeployUnit extends FesaExportWizardBaseHandler {

	public FesaDeliverDeployUnit() {
		id = FesaDeliveryDeployUnitWizard.ID;
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		super.execute(event);
		return null;
	}

}
