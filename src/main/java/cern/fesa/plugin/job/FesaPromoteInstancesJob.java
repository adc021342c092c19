/*
 * Background job that promotes the instantiation data of every FEC directory under a deploy unit's
 * test directory. For each FEC, run reads its instance, asks the instantiation management service
 * for a promoted copy, and gives that copy the schema of the instance it was read from. It then
 * writes the copy into the FEC directory under the composed name plus the updated extension and
 * refreshes the containing project. Any exception stops the loop and returns an ERROR status.
 */
package cern.fesa.plugin.job;

import cern.fesa.controllayer.FesaConfigurator;
import cern.fesa.controllayer.FesaConstants;
import cern.fesa.controllayer.FesaUtils;
import cern.fesa.controllayer.IFesaInstantiationManagement;
import cern.fesa.model.FesaDeployUnit;
import cern.fesa.model.FesaException;
import cern.fesa.model.FesaInstantiationClass;
import cern.fesa.model.FesaXSDSchema;
import cern.fesa.plugin.core.FesaPluginConfigurator;
import cern.fesa.plugin.core.FesaPluginConstants;
import cern.fesa.plugin.utils.FesaPluginUtils;
import cern.fesa.plugin.view.FesaConsoleView;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

public class FesaPromoteInstancesJob extends Job {

	private FesaDeployUnit fesaDU;
	private File testDirectory;

	public FesaPromoteInstancesJob(FesaDeployUnit fesaDU, IFile file) throws FesaException {
		super("Promoting " + fesaDU.getDeployUnitName());

		this.fesaDU = fesaDU;
		// The constructor declares FesaException, so resolving the test directory here can fail
		// before the job is ever scheduled.
		this.testDirectory = FesaUtils.getTestDirectory(file.getLocation().toFile());
	}

	@Override
	public IStatus run(IProgressMonitor monitor) {
		boolean promotionOccurred = false;
		try {
			IFesaInstantiationManagement management = FesaConfigurator.getInstance().getInstantiationManagement();
			File[] fecs = FesaUtils.getFECDirectories(testDirectory);
			// The name depends only on the deploy unit, so it is composed once and reused for
			// every FEC.
			String instanceFileName = FesaUtils.composeInstantiationFileName(fesaDU);
			FesaXSDSchema schema = null;

			for (File fec : fecs) {
				FesaInstantiationClass instance = FesaUtils.getInstanceFromFEC(fec);
				schema = instance.getSchema();
				FesaInstantiationClass newInstance = management.promoteInstance(fesaDU, instance, fec);
				// set the schema
				newInstance.setSchema(schema);
				File instanceFile = new File(fec + File.separator + instanceFileName + FesaConstants.UPDATED_EXTENSION);
				FesaUtils.writeXMLDocument(newInstance.getXmlContent(), instanceFile);
				IFile instanceIFile = FesaPluginUtils.transformFile(instanceFile);
				instanceIFile.getProject().refreshLocal(IResource.DEPTH_INFINITE, null);
				// With no FEC directories the flag stays false: the job still returns INFO but
				// prints nothing to the console.
				promotionOccurred = true;
			}

			monitor.done();
		} catch (FesaException e) {
			// Files written for earlier FECs stay on disk; for example, with three FECs and a
			// failure on the second, the first updated file remains and ERROR is returned.
			Status status = new Status(IStatus.ERROR, FesaPluginConfigurator.PLUGIN_ID, 0, e.getMessage(), e);
			monitor.done();
			return status;
		} catch (Exception e) {
			Status status = new Status(IStatus.ERROR, FesaPluginConfigurator.PLUGIN_ID, 0, e.getMessage(), e);
			monitor.done();
			return status;
		}
		Status status = new Status(IStatus.INFO, FesaPluginConfigurator.PLUGIN_ID, FesaPluginConfigurator.getMessage(FesaPluginConstants.PROMOTION_WAS_SUCCESSFULLY));

		if (promotionOccurred) {
			// print in the console
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					FesaConsoleView.getDefault().println(FesaPluginConfigurator.getMessage(FesaPluginConstants.PROMOTION_WAS_SUCCESSFULLY));
				}
			});

		}

		return status;
	}
}
