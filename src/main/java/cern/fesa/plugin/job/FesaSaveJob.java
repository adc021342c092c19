/*
 * Repeating autosave job: startSaveJob marks it runnable, stores the delay and schedules it at
 * once. Each run then posts a save of the current editor to the UI thread and reschedules itself
 * after scheduleDelay. stopSaveJob clears the flag, so the next run does nothing and the chain
 * ends.
 */
package cern.fesa.plugin.job;

import cern.fesa.plugin.actions.FesaSaveAction;
import cern.fesa.plugin.core.FesaPluginConfigurator;
import cern.fesa.plugin.core.FesaPluginConstants;
import cern.fesa.plugin.utils.FesaPluginUtils;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

public class FesaSaveJob extends Job {

	private static final Logger LOGGER = Logger.getLogger(FesaSaveJob.class);

	private long scheduleDelay = FesaPluginConstants.AUTOSAVE_DEFAULT_DELAY;
	public long getScheduleDelay() {
		return scheduleDelay;
	}

	public void setScheduleDelay(long scheduleDelay) {
		this.scheduleDelay = scheduleDelay;
	}

	/**
	 * Checked at the start of every run; false stops the reschedule loop.
	 */
	private boolean runnable = false;

	public FesaSaveJob(String name) {

		super(name);
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {

		if (isRunnable()) {
			monitor.beginTask("SaveJob Starting", 0);

			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					FesaSaveAction saveAction = new FesaSaveAction();
					try {
						// Nothing is saved when no editor is current; save errors are logged and
						// shown to the user rather than returned, since run always reports OK.
						if (FesaPluginConfigurator.getDefault().getCurrentFesaEditor() != null) {
							saveAction.saveFile();
						}
					} catch (Exception e) {
						LOGGER.error(e.getMessage(), e);
						FesaPluginUtils.showError(e.getMessage());
					}
				}

			});

			monitor.done();

			schedule(scheduleDelay);
		}
		return Status.OK_STATUS;
	}

	public void setRunnable(boolean runnable) {
		this.runnable = runnable;
	}

	public boolean isRunnable() {
		return runnable;
	}

	public void startSaveJob(long delay) {
		this.setRunnable(true);
		this.setScheduleDelay(delay);
		schedule();
	}

	public void stopSaveJob() {
		this.setRunnable(false);
	}

}
