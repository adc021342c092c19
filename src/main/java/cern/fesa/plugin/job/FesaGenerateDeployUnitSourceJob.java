/*
 * Background job that generates deployment-unit source code into a directory, then prepares the
 * workspace around it: it runs the C++ indexer on the directory's parent, adds make targets, and
 * refreshes the owning project. On failure it returns an ERROR status at once, skipping the
 * console message and monitor.done. The cursor on the active shell is reset asynchronously on
 * every path.
 */
package cern.fesa.plugin.job;

import cern.fesa.controllayer.FesaConfigurator;
import cern.fesa.controllayer.IFesaDeployUnitManagement;
import cern.fesa.model.FesaDeployUnit;
import cern.fesa.model.FesaException;
import cern.fesa.plugin.core.FesaPluginConfigurator;
import cern.fesa.plugin.core.FesaPluginConstants;
import cern.fesa.plugin.utils.CppIndexerUtils;
import cern.fesa.plugin.utils.FesaPluginUtils;
import cern.fesa.plugin.view.FesaConsoleView;

import java.io.File;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

public class FesaGenerateDeployUnitSourceJob extends Job {
	private static final Logger LOGGER = Logger.getLogger(FesaGenerateDeployUnitSourceJob.class);
	private FesaDeployUnit fesaDeployUnit;
	private File directory;

	public FesaGenerateDeployUnitSourceJob(FesaDeployUnit fesaDeployUnit, File directory) {
		super("Source code ");
		this.fesaDeployUnit = fesaDeployUnit;
		this.directory = directory;
	}

	@Override
	public IStatus run(IProgressMonitor monitor) {
		IStatus status = null;
		monitor.beginTask("Generate deployment-unit source code", 0);
		try {
			IFesaDeployUnitManagement management = FesaConfigurator.getInstance().getDeployUnitManagement();
			management.generateDeploymentCode(fesaDeployUnit, directory);

			// start the indexer
			CppIndexerUtils.configureAndRunCPlusPlusIndexer(directory.getParentFile(), fesaDeployUnit.getFesaVersion());

			// transformFolder maps the file-system directory to a workspace resource; when it
			// returns null, the fallback is the workspace project whose name equals the
			// directory's name.
			Object container = FesaPluginUtils.transformFolder(directory);
			if (container == null) {
				container = ResourcesPlugin.getWorkspace().getRoot().getProject(directory.getName());
			}
			String[] makeTargets = FesaConfigurator.getInstance().getMakeTargets();
			String[] cpus = FesaConfigurator.getInstance().getLabConfigurator().getCpus();
			// Both arrays come from the configurator; if either is empty, no targets are added.
			for (String makeTarget : makeTargets) {
				for (String cpu : cpus) {
					String target = "CPU=" + cpu;
					// One target is added on the container's parent for each make target and CPU
					// pair. For example, 2 make targets and 3 cpus give 6 targets, each with an
					// argument such as "CPU=x".
					FesaPluginUtils.addTarget(((IContainer) container).getParent(), makeTarget, target);
				}
			}
			// The INFO status is set before the refresh, but a refresh failure is caught below and
			// replaces it with ERROR.
			status = new Status(IStatus.INFO, FesaPluginConfigurator.PLUGIN_ID, FesaPluginConfigurator.getMessage(FesaPluginConstants.SOURCE_CODE_COMPLETED));

			// refresh the project
			if (((IContainer) container).getProject() != null) {
				((IContainer) container).getProject().refreshLocal(IResource.DEPTH_INFINITE, null);
			}
		} catch (FesaException e) {
			status = new Status(IStatus.ERROR, FesaPluginConfigurator.PLUGIN_ID, e.getMessage(), e);
			LOGGER.error(e.getMessage(), e);
			// Returning here skips the console line and monitor.done further down; the finally
			// block still resets the cursor.
			return status;
		} catch (Exception e) {
			status = new Status(IStatus.ERROR, FesaPluginConfigurator.PLUGIN_ID, e.getMessage(), e);
			LOGGER.error(e.getMessage(), e);
			return status;
		} finally {
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					if (Display.getDefault().getActiveShell() != null) {
						Display.getDefault().getActiveShell().setCursor(null);
					}

				}
			});

		}

		// Reached only on success, so this console line never appears after an error.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				FesaConsoleView.getDefault().println(FesaPluginConfigurator.getMessage(FesaPluginConstants.SOURCE_CODE_COMPLETED));
			}
		});

		monitor.done();

		return status;
	}
}
