/*
 * Background job that generates a test client for a class from a source directory into an output
 * directory. run calls the class management service and reports success as an INFO status plus a
 * console line posted to the UI thread. Any Exception becomes an ERROR status, and on every path
 * the active shell's cursor is cleared asynchronously.
 */
package cern.fesa.plugin.job;

import cern.fesa.controllayer.FesaConfigurator;
import cern.fesa.controllayer.IFesaClassManagement;
import cern.fesa.model.FesaClass;
import cern.fesa.model.FesaException;
import cern.fesa.plugin.core.FesaPluginConfigurator;
import cern.fesa.plugin.core.FesaPluginConstants;
import cern.fesa.plugin.view.FesaConsoleView;

import java.io.File;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

public class FesaGenerateClientJob extends Job {

	private static final Logger LOGGER = Logger.getLogger(FesaGenerateClientJob.class);

	private FesaClass fesaClass;
	private File srcDirectory;
	private File outputDirectory;

	/**
	 * The job name is built from fesaClass.getName(), so fesaClass must not be null here.
	 */
	public FesaGenerateClientJob(FesaClass fesaClass, File srcDirectory, File outputDirectory) {
		super("Generating client " + fesaClass.getName());
		this.fesaClass = fesaClass;
		this.srcDirectory=srcDirectory;
		this.outputDirectory=outputDirectory;
	}

	@Override
	public IStatus run(IProgressMonitor monitor) {
		IStatus status = null;
		monitor.beginTask("generating source code", 0);
		try {
			IFesaClassManagement management = FesaConfigurator.getInstance().getClassManagement();
			management.generateTestClient(srcDirectory, fesaClass, outputDirectory);
			// Success is reported with severity INFO carrying the completion message, not with the
			// OK status.
			status = new Status(IStatus.INFO, FesaPluginConfigurator.PLUGIN_ID, FesaPluginConfigurator.getMessage(FesaPluginConstants.SOURCE_CODE_COMPLETED));
			// run executes in a worker thread, so the console view is updated on the UI thread
			// through asyncExec.
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					FesaConsoleView.getDefault().println(FesaPluginConfigurator.getMessage(FesaPluginConstants.SOURCE_CODE_COMPLETED));
				}
			});

		} catch (FesaException e) {
			status = new Status(IStatus.ERROR, FesaPluginConfigurator.PLUGIN_ID, 0, e.getMessage(), e);
			LOGGER.error(e.getMessage(), e);
		} catch (Exception e) {
			status = new Status(IStatus.ERROR, FesaPluginConfigurator.PLUGIN_ID, 0, e.getMessage(), e);
			LOGGER.error(e.getMessage(), e);

		} finally {
			// Runs whether generation succeeded or failed; the null check covers the case where no
			// shell is active.
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					if (Display.getDefault().getActiveShell() != null) {
						Display.getDefault().getActiveShell().setCursor(null);
					}

				}
			});

		}
		monitor.done();

		return status;
	}
}
