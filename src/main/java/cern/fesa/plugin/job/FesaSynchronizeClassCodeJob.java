/*
 * Background job that synchronizes a class's generated source code in a directory and prepares the
 * workspace around it. run synchronizes the code, runs the C++ indexer on the directory and adds
 * one make target per make target and CPU pair on the matching workspace folder. It then generates
 * the inherited, composed and scheduling views, refreshes, launches the CDT indexer on the project
 * named after the directory and refreshes the folder's project. Any exception becomes an ERROR
 * status, and the active shell's cursor is reset asynchronously on every path.
 */
package cern.fesa.plugin.job;

import cern.fesa.controllayer.FesaConfigurator;
import cern.fesa.controllayer.IFesaClassManagement;
import cern.fesa.model.FesaClass;
import cern.fesa.model.FesaException;
import cern.fesa.plugin.core.FesaPluginConfigurator;
import cern.fesa.plugin.core.FesaPluginConstants;
import cern.fesa.plugin.utils.CppIndexerUtils;
import cern.fesa.plugin.utils.FesaPluginUtils;
import cern.fesa.plugin.view.FesaConsoleView;

import java.io.File;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

public class FesaSynchronizeClassCodeJob extends Job {
	private static final Logger LOGGER = Logger.getLogger(FesaSynchronizeClassCodeJob.class);
	private FesaClass fesaClass;
	private File directory;

	public FesaSynchronizeClassCodeJob(FesaClass fesaClass, File directory) {
		super("Source code " + fesaClass.getName());
		this.fesaClass = fesaClass;
		this.directory = directory;
	}

	@Override
	public IStatus run(IProgressMonitor monitor) {
		monitor.beginTask("Generating source code", 0);
		IStatus status = null;
		try {
			IFesaClassManagement management = FesaConfigurator.getInstance().getClassManagement();
			management.synchronizeSourceCode(fesaClass, directory);
			// start the indexer
			CppIndexerUtils.configureAndRunCPlusPlusIndexer(directory, fesaClass.getFesaVersion());
			// set the targets
			String[] makeTargets = FesaConfigurator.getInstance().getMakeTargets();
			String[] cpus = FesaConfigurator.getInstance().getLabConfigurator().getCpus();
			// The folder handle is built from the directory's path string and is used both for the
			// make targets and for the final project refresh.
			IFolder folder = ResourcesPlugin.getWorkspace().getRoot().getFolder(new Path(directory.toString()));

			for (String makeTarget : makeTargets) {
				for (String cpu : cpus) {
					String target = "CPU=" + cpu;
					// One target is added per make target and CPU pair. For example, 2 make
					// targets and 3 cpus give 6 targets.
					FesaPluginUtils.addTarget(folder, makeTarget, target);
				}
			}

			// The completion status and console line come before view generation; if a view step
			// or a refresh then throws, the returned status becomes ERROR even though the console
			// already reported completion.
			status = new Status(IStatus.INFO, FesaPluginConfigurator.PLUGIN_ID, FesaPluginConfigurator.getMessage(FesaPluginConstants.SOURCE_CODE_COMPLETED));
			// print in the console
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					FesaConsoleView.getDefault().println(FesaPluginConfigurator.getMessage(FesaPluginConstants.SOURCE_CODE_COMPLETED));
				}
			});
			// -- Generate views --//
			management.generateInheritedView(fesaClass, directory);
			management.generateComposedView(fesaClass, directory);
			management.generateSchedulingView(fesaClass, directory);
			// refresh directories
			FesaPluginUtils.refreshDirectory(directory);
			// start the indexer;
			IWorkspace ws = ResourcesPlugin.getWorkspace();
			// This project is looked up by the directory's name, separately from the folder's
			// project that is refreshed below.
			final IProject project = ws.getRoot().getProject(directory.getName());
			FesaPluginUtils.launchCDTIndexer(project);

			// refresh the workspace
			folder.getProject().refreshLocal(IResource.DEPTH_INFINITE, null);
		} catch (FesaException e) {
			status = new Status(IStatus.ERROR, FesaPluginConfigurator.PLUGIN_ID, 0, e.getMessage(), e);
			LOGGER.error(e.getMessage(), e);
		} catch (Exception e) {
			status = new Status(IStatus.ERROR, FesaPluginConfigurator.PLUGIN_ID, 0, e.getMessage(), e);
			LOGGER.error(e.getMessage(), e);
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
		monitor.done();

		return status;
	}

	/**
	 * run reads fesaClass and directory when it executes, so a setter call must come before the
	 * job runs to change what it processes.
	 */
	public FesaClass getFesaClass() {
		return fesaClass;
	}

	public void setFesaClass(FesaClass fesaClass) {
		this.fesaClass = fesaClass;
	}

	public File getDirectory() {
		return directory;
	}

	public void setDirectory(File directory) {
		this.directory = directory;
	}

}
