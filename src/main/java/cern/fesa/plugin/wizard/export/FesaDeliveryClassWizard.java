package cern.fesa.plugin.wizard.export;

import cern.fesa.controllayer.FesaConfigurator;
import cern.fesa.controllayer.IFesaClassManagement;
import cern.fesa.dao.IFesaClassDAO;
import cern.fesa.model.FesaClass;
import cern.fesa.model.FesaException;
import cern.fesa.plugin.core.FesaPluginConfigurator;
import cern.fesa.plugin.core.FesaPluginConstants;
import cern.fesa.plugin.dao.impl.FesaClassDAOImpl;
import cern.fesa.plugin.pages.FesaSelectCPUWizardPage;
import cern.fesa.plugin.utils.FesaPluginUtils;
import cern.fesa.plugin.view.FesaConsoleView;

import java.io.File;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;

/**
 * This class represents the wizard delivering FESA classes.
 * 
 * @see org.eclipse.ui.IWorkbenchWizard
 */
public class FesaDeliveryClassWizard extends FesaExportWizard {

	/**
	 * Logger for this class.
	 */
	private static final Logger LOGGER = Logger.getLogger(FesaDeliveryClassWizard.class);

	/**
	 * Receives all the parameters related to the workbench.
	 */
	protected IStructuredSelection selection;

	/**
	 * CPU Wizard page.
	 */
	protected FesaSelectCPUWizardPage cpuPage;

	/**
	 * Inner class representing a FESA class delivery task.
	 */
	private class DeliveryJob extends Job {

		/**
		 * FESA class to deliver.
		 */
		private FesaClass fesaClass;

		/**
		 * CPU name on which to deliver the class.
		 */
		private String cpu;

		/**
		 * File to be delivered.
		 */
		private IFile file;

		/**
		 * Create a delivery task for the given FESA class.
		 * 
		 * @param fesaClass
		 *            The FESA class to be delivered.
		 * @param cpu
		 *            The CPU name on which to deliver the class.
		 * @param file
		 *            The file of the FESA class.
		 */
		public DeliveryJob(final FesaClass fesaClass, final String cpu, final IFile file) {
			super("Delivering " + fesaClass.getName());
			this.fesaClass = fesaClass;
			this.cpu = cpu;
			this.file = file;
		}

		/**
		 * Runs on a worker thread. Class directory delivery comes before the design export, so a
		 * failure in the first step means no export is done.
		 */
		@Override
		public IStatus run(IProgressMonitor monitor) {
			monitor.beginTask("Delivering FESA class", 0);
			try /* Base directory delivery */{
				IFesaClassManagement management = FesaPluginConfigurator.getDefault().getFesaConfigurator()
						.getClassManagement();
				// The class folder is the directory two levels above the file: for
				// /ws/MyClass/src/MyClass.design it is /ws/MyClass. If the parent is not an
				// IFolder, the cast throws and the catch below turns it into an error status.
				IFolder srcFolder = (IFolder) this.file.getParent();
				File classFolder = srcFolder.getLocation().toFile().getParentFile();
				management.deliverFESAClass(fesaClass, cpu, classFolder);

				/* DB delivery */
				IFesaClassDAO dao = new FesaClassDAOImpl();
				LOGGER.info("Exporting Fesa Design:");
				dao.exportFesaDesign(this.file.getLocation().toFile(),
						FesaConfigurator.getInstance().getUserLogin());
				monitor.done();
			} catch (Exception e) {
				// Every failure, whether from delivery, export or the cast, ends here. It becomes
				// an ERROR status, so the job framework reports it instead of the console message.
				LOGGER.error(e.getMessage());
				Status status = new Status(Status.ERROR, FesaPluginConfigurator.PLUGIN_ID, Status.OK, e.getMessage(),
						e);
				monitor.done();
				return status;
			}
			// Shell and console updates must run on the display thread. asyncExec lets the job
			// return without waiting for them, and it is reached only when both delivery steps
			// succeeded.
			Display.getDefault().asyncExec(new Runnable() {

				@Override
				public void run() {
					// There may be no active shell, for example while the workbench window is not
					// focused.
					if (Display.getDefault().getActiveShell() != null)
						Display.getDefault().getActiveShell().setCursor(null);
					FesaConsoleView.getDefault().println(
							FesaPluginConfigurator.getMessage(FesaPluginConstants.DELIVERED_SUCCESSFULLY));
				}
			});
			return Status.OK_STATUS;
		}

	}

	/**
	 * Name of the CPU to deliver the FESA class.
	 */
	private String cpu = null;

	/** Extension point identifier. */
	public static String ID = "cern.fesa.plugin.wizards.deliverFESAClass";

	/**
	 * Constructs an empty instance of FesaDeliveryClassWizard.
	 */
	public FesaDeliveryClassWizard() {
		super();
		// A document is created up front, so the inherited addPages() and performFinish() skip the
		// file-selection step; the document and file then come only from init() and the workbench
		// selection.
		this.fesaDocument = new FesaClass();
	}

	/**
	 * @see org.eclipse.jface.wizard.IWizard#addPages()
	 */
	@Override
	public void addPages() {
		if (fesaDocument == null)
			super.addPages();
		cpuPage = new FesaSelectCPUWizardPage();
		addPage(cpuPage);
	}

	/**
	 * @see org.eclipse.jface.wizard.IWizard#performFinish()
	 */
	@Override
	public boolean performFinish() {

		try {
			if (fesaDocument == null)
				super.performFinish();

			/* Get the FESA class element from the IFile */
			FesaClass fesaDesign = null;
			try {
				// A document set through setFesaDocument() with another model type fails this
				// cast. It is reported as an XML parsing error.
				fesaDesign = (FesaClass) fesaDocument;
			} catch (RuntimeException e) {
				FesaException ex = new FesaException(FesaException.XML_PARSING_ERROR);
				LOGGER.error(e.getMessage(), e);
				FesaPluginUtils.showError(ex.getMessage());
				return false;
			}
			String cpu = getCpu();
			// DEV designs are refused before any job is scheduled. A null version throws here and
			// is reported through the generic error below.
			if (fesaDesign.getFesaVersion().equals("DEV")) {
				FesaPluginUtils.showError(FesaPluginConfigurator
						.getMessage(FesaPluginConstants.FESA_VERSION_DEV));
				return false;
			}

			/* Asynchronous delivery */
			DeliveryJob job = new DeliveryJob(fesaDesign, cpu, file);
			// LONG tells the job manager this is a long-running job, so shorter jobs are scheduled
			// ahead of it.
			job.setPriority(Job.LONG);
			job.schedule(); // start as soon as possible
			// Returns as soon as the job is queued. The wizard closes and the job reports the
			// delivery result later.
			return true;

		} catch (RuntimeException e) {
			FesaException ex = new FesaException();
			LOGGER.error(e.getMessage(), e);
			FesaPluginUtils.showError(ex.getMessage());
			return false;
		}

	}

	/**
	 * Get the CPU name. If it has not been set manually (via the setter), gets
	 * the CPU name from the selection, i.e the CPU page.
	 * 
	 * @return The CPU name.
	 */
	public String getCpu() {
		// A value given to setCpu() wins. Otherwise the CPU page must already exist, so addPages()
		// has to run first.
		if (cpu == null) {
			return cpuPage.getCPU();
		} else {
			return cpu;
		}
	}

	/**
	 * Sets the CPU name. The CPU will not be extracted anymore from the
	 * selection, i.e. the CPU page.
	 * 
	 * @param cpu
	 *            The CPU name to set.
	 */
	public void setCpu(String cpu) {
		this.cpu = cpu;
	}
}
