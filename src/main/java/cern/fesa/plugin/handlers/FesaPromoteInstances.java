/*
 * Schedules a background job that promotes the instances of a deploy unit, handing it the
 * deploy-unit model and its file.
 */
package cern.fesa.plugin.handlers;

import cern.fesa.model.FesaDeployUnit;
import cern.fesa.model.FesaException;
import cern.fesa.plugin.job.FesaPromoteInstancesJob;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * <code>FesaPromoteInstances</code> starts a job that promotes the instances
 * of the deploy unit
 */
public class FesaPromoteInstances extends FesaBaseHandler {

	private static final Logger LOGGER = Logger.getLogger(FesaPromoteInstances.class);

	public FesaPromoteInstances() {
		super();
		// Seeds the document with an empty deploy unit, which the cast in execute expects.
		fesaDocument = new FesaDeployUnit();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands
	 * .ExecutionEvent)
	 */
	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		super.execute(event);
		try {
			FesaPromoteInstancesJob job = new FesaPromoteInstancesJob((FesaDeployUnit) fesaDocument, fesaFile);
			job.schedule();
		} catch (FesaException e) {
			LOGGER.error(e.getMessage());
		}
		return null;
	}
}
