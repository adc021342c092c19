/*
 * Opens the wizard registered under the update-version wizard ID through the inherited execute,
 * which validates the document and shows the dialog; it adds no work of its own and returns null.
 */
package cern.fesa.plugin.handlers;

import cern.fesa.plugin.wizard.New.FesaInstanceUpdateVersionWizard;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * <code>FesaInstanceUpdateVersion</code> opens the wizard that updates the
 * version of an instance.
 */
public class FesaInstanceUpdateVersion extends FesaWizardBaseHandler {
	public FesaInstanceUpdateVersion() {
		super();
		id = FesaInstanceUpdateVersionWizard.ID;
	}

	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		super.execute(event);
		return null;
	}
}
