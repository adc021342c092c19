package cern.fesa.plugin.wizard.export;

import cern.fesa.controllayer.FesaConfigurator;
import cern.fesa.controllayer.FesaConstants;
import cern.fesa.controllayer.IFesaDeployUnitManagement;
import cern.fesa.model.FesaDeployUnit;
import cern.fesa.model.FesaException;
import cern.fesa.plugin.core.FesaPluginConfigurator;
import cern.fesa.plugin.core.FesaPluginConstants;
import cern.fesa.plugin.dao.impl.FesaDeployUnitDAOImpl;
import cern.fesa.plugin.pages.FesaNoWizardPage;
import cern.fesa.plugin.pages.FesaSelectACCWizardPage;
import cern.fesa.plugin.pages.FesaSelectCPUWizardPage;
import cern.fesa.plugin.utils.FesaPluginUtils;
import cern.fesa.plugin.view.FesaConsoleView;

import java.io.File;
import java.util.HashMap;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;

/**
 * This class represents the wizard delivering FESA deploy units.
 * 
 * @see org.eclipse.ui.IWorkbenchWizard
 */
public class FesaDeliveryDeployUnitWizard extends FesaExportWizard {

	/**
	 * Logger for this class.
	 */
	private static final Logger LOGGER = Logger.getLogger(FesaDeliveryDeployUnitWizard.class);

	/**
	 * Determines if the current folder is a Deploy Unit project. It is
	 * determined in init() using the method
	 * isDeployUnitProject(file.getProject())
	 */
	private boolean isDeployUnitProject = false;

	/**
	 * Receives all the parameters related to the workbench.
	 */
	protected IStructuredSelection selection;

	/**
	 * CPU Wizard page.
	 */
	protected FesaSelectCPUWizardPage cpuPage;

	/**
	 * Override Init to check when the file is not a Deploy Unit file.
	 * 
	 * @param workbench
	 *            The workbench.
	 * @param selection
	 *            The workbench selection.
	 */
	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {

		// The superclass sets file from the selection. The project check below depends on it.
		super.init(workbench, selection);

		try {
			isDeployUnitProject = FesaPluginUtils.isDeployUnitProject(file.getProject());
		} catch (CoreException e) {
			LOGGER.error(e.getMessage(), e);
			FesaPluginUtils.showError(new FesaException().getMessage());
		}

		// Outside a deploy-unit project, addPages() shows only the error page and performFinish()
		// refuses to run.
		if (!isDeployUnitProject) {
			LOGGER.info("TEST directory");
			performCancel();
		} else {
			LOGGER.info("Deploy Project directory");
		}
	}

	/**
	 * Inner class representing a FESA deploy unit delivery task.
	 */
	private class DeliveryJob extends Job {

		/**
		 * FESA deploy unit to deliver.
		 */
		private FesaDeployUnit fesaDeployUnit;

		/**
		 * CPU name on which to deliver the deploy unit.
		 */
		private String cpu;

		/**
		 * File to be delivered.
		 */
		private IFile file;

		/**
		 * Create a delivery task for the given FESA deploy unit.
		 * 
		 * @param fesaDeployUnit
		 *            The FESA deploy unit to be delivered.
		 * @param cpu
		 *            The CPU name on which to deliver the Deploy Unit.
		 * @param file
		 *            The file of the deploy unit.
		 */
		public DeliveryJob(final FesaDeployUnit fesaDeployUnit, final String cpu, final IFile file) {
			super("Delivering " + fesaDeployUnit.getDeployUnitName());
			this.fesaDeployUnit = fesaDeployUnit;
			this.cpu = cpu;
			this.file = file;
		}

		@Override
		public IStatus run(IProgressMonitor monitor) {

			// Only the deploy directory delivery is done here. Both catch branches build the same
			// ERROR status.
			monitor.beginTask("Delivering FESA Deploy Unit", 0);
			try/* Base directory delivery */{
				IFesaDeployUnitManagement management = FesaPluginConfigurator.getDefault()
						.getFesaConfigurator().getDeployUnitManagement();
				IFolder srcFolder = (IFolder) this.file.getParent();
				// Same layout as class delivery: for /ws/MyDU/src/MyDU.deploy the deploy folder is
				// /ws/MyDU.
				File deployFolder = srcFolder.getLocation().toFile().getParentFile();
				management.deliverFESADeployUnit(fesaDeployUnit, cpu, deployFolder);

				/* The DAO is created but no export to the DB is performed */
				new FesaDeployUnitDAOImpl();

				LOGGER.info("Exporting Fesa deploy-unit: " + fesaDeployUnit.getDeployUnitName());

				monitor.done();
			} catch (FesaException e) {
				Status status = new Status(Status.ERROR, FesaPluginConfigurator.PLUGIN_ID, Status.OK, e.getMessage(),
						e);
				monitor.done();
				return status;
			} catch (Exception e) {
				Status status = new Status(Status.ERROR, FesaPluginConfigurator.PLUGIN_ID, Status.OK, e.getMessage(),
						e);
				monitor.done();
				return status;
			}
			// Runs on the display thread after a successful delivery and only prints the success
			// message. The cursor is not touched.
			Display.getDefault().asyncExec(new Runnable() {

				@Override
				public void run() {
					FesaConsoleView
							.getDefault()
							.println(
									FesaPluginConfigurator
											.getMessage(FesaPluginConstants.DEPLOYUNIT_DELIVERED_SUCCESSFULLY));
				}
			});
			return Status.OK_STATUS;
		}

	}

	/**
	 * ACC Wizard page.
	 */
	protected FesaSelectACCWizardPage accPage = null;

	/** Error Wizard page */
	protected FesaNoWizardPage errorPage;

	/**
	 * Name of the CPU to deliver the FESA deploy unit.
	 */
	private String cpu = null;

	/**
	 * Name of the ACC to deliver the FESA deploy unit.
	 */
	private String acc = null;

	/** Extension point identifier. */
	public static String ID = "cern.fesa.plugin.wizards.deliverFESADeployUnit";

	/**
	 * Constructs an empty instance of FesaDeliveryDeployUnitWizard.
	 */
	public FesaDeliveryDeployUnitWizard() {
		super();
		// With a document already set, the inherited file-selection page and parsing step are
		// skipped.
		this.fesaDocument = new FesaDeployUnit();
	}

	/**
	 * @see org.eclipse.jface.wizard.IWizard#addPages()
	 */
	@Override
	public void addPages() {

		// The error page replaces all other pages, so cpuPage and accPage stay null in this case.
		if (!isDeployUnitProject) {
			this.errorPage = new FesaNoWizardPage(FesaPluginConstants.DEPLOYUNIT_ERROR_WIZARD);
			addPage(errorPage);
		} else {
			if (fesaDocument == null)
				super.addPages();

			cpuPage = new FesaSelectCPUWizardPage();
			addPage(cpuPage);

			/*
			 * The ACC page is only added when accelerators are configured.
			 */
			if (FesaConfigurator.getInstance().getLabConfigurator().getAccs() != null
					&& !FesaConfigurator.getInstance().getLabConfigurator().getAccs()[0].isEmpty()) {
				accPage = new FesaSelectACCWizardPage();
				addPage(accPage);
			}
		}
	}

	/**
	 * @see org.eclipse.jface.wizard.IWizard#createPageControls
	 */
	@Override
	public void createPageControls(Composite pageContainer) {
		// Runs after the pages exist. Auto-finish only happens in a deploy-unit project, because
		// cpuPage is null otherwise.
		super.createPageControls(pageContainer);

		/*
		 * Finish the wizard when there is only one possibility of CPU and ACC.
		 * Both pages have been created (or not) in addPages().
		 */
		if (cpuPage != null && cpuPage.getCPUComboItemNumber() == 1
				&& (FesaConfigurator.getInstance().getLabConfigurator().getAccs() == null
						|| FesaConfigurator.getInstance().getLabConfigurator().getAccs()[0].isEmpty())) {
			// The job is scheduled as in a normal finish, and the dialog then closes as after one,
			// so the delivery cannot be started a second time.
			if (performFinish())
				pageContainer.getDisplay().asyncExec(() -> ((Window) getContainer()).close());
		}
	}

	/**
	 * @see org.eclipse.jface.wizard.IWizard#performFinish()
	 */
	@Override
	public boolean performFinish() {

		// Keeps a wizard opened outside a deploy-unit project from scheduling any delivery.
		if (!isDeployUnitProject)
			return false;

		try {

			if (fesaDocument == null)
				super.performFinish();

			/* Get the FESA Deploy Unit element from the IFile */
			FesaDeployUnit fesaDeployUnit = null;
			try {
				fesaDeployUnit = (FesaDeployUnit) fesaDocument;
			} catch (RuntimeException e) {
				FesaException ex = new FesaException(FesaException.XML_PARSING_ERROR);
				LOGGER.error(e.getMessage(), e);
				FesaPluginUtils.showError(ex.getMessage());
				return false;
			}
			String cpu = getCpu();
			String acc = getAcc();

			/* Get all parameters */
			HashMap<String, String> parameters = new HashMap<String, String>();

			// A null CPU or ACC is left out of the map rather than stored as a null value.
			if (cpu != null) {
				parameters.put(FesaConstants.FESA_DELIVERY_PATH_CPU, cpu);
			}
			if (acc != null) {
				parameters.put(FesaConstants.FESA_DELIVERY_ACCELERATOR, acc);
			}

			if (fesaDeployUnit.getFesaVersion().equals("DEV")) {
				FesaPluginUtils.showError(FesaPluginConfigurator
						.getMessage(FesaPluginConstants.FESA_VERSION_DEV));
				return false;
			}

			/* Asynchronous delivery */
			DeliveryJob job = new DeliveryJob(fesaDeployUnit, cpu, file);
			job.setPriority(Job.LONG);
			job.schedule(); // start as soon as possible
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

	/**
	 * Get the ACC name. If it has not been set manually (via the setter), gets
	 * the ACC name from the selection, i.e the ACC page.
	 * 
	 * @return The ACC name.
	 */
	public String getAcc() {
		// With no ACC page, for example when no accelerators are configured, and no value set,
		// this returns null.
		if (acc == null && accPage != null) {
			return accPage.getACC();
		} else {
			return acc;
		}
	}

	/**
	 * Sets the ACC name. The ACC will not be extracted anymore from the
	 * selection, i.e. the ACC page.
	 * 
	 * @param acc
	 *            The ACC name to set.
	 */
	public void setAcc(String acc) {
		this.acc = acc;
	}

}
