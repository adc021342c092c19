/*
 * Creates the instance file of a FEC for the selected deploy unit. init reads the deploy unit file
 * and keeps the parsed FesaDeployUnit only when it has no errors. addPages relies on init having
 * run first, as the new-wizard framework does it, and offers either an error page or a FEC page
 * filled with the deploy unit's FEC names. performFinish creates the FEC's folder structure under
 * the test directory through the instantiation management, refreshes the workspace and opens the
 * new instance file in the editor.
 */
package cern.fesa.plugin.wizard.New;

import cern.fesa.controllayer.FesaUtils;
import cern.fesa.controllayer.IFesaInstantiationManagement;
import cern.fesa.model.FesaDeployUnit;
import cern.fesa.model.FesaException;
import cern.fesa.plugin.core.FesaPluginConfigurator;
import cern.fesa.plugin.core.FesaPluginConstants;
import cern.fesa.plugin.pages.FesaNoWizardPage;
import cern.fesa.plugin.pages.FesaSelectFecWizardPage;
import cern.fesa.plugin.utils.FesaPluginUtils;
import cern.fesa.plugin.view.FesaConsoleView;

import java.io.File;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.w3c.dom.Document;

/**
 * Wizard to create the instance file of a FEC of the deploy unit selected in the workbench.
 */
public class FesaNewInstanceWizard extends Wizard implements INewWizard {
    private static final Logger LOGGER = Logger.getLogger(FesaNewInstanceWizard.class);

    /** Wizard ID */
    public static String ID = "cern.fesa.plugin.wizards.newInstance";

    /** Selected deploy-unit file */
    private File file;

    /**
     * Null when no file was selected or it failed to parse; addPages then shows the error page.
     */
    private FesaDeployUnit fesaDeployUnit;

    /**
     * Stays null on the error page, which keeps canFinish false.
     */
    private FesaSelectFecWizardPage fecPage;

    public void addPages() {
        // Without a valid deploy unit there is no FEC to choose.
        if (fesaDeployUnit == null) {
            addPage(new FesaNoWizardPage(FesaPluginConstants.DEPLOYUNIT_ERROR_WIZARD));
        } else {
            fecPage = new FesaSelectFecWizardPage();
            try {
                // A lookup failure is shown, but the page is still added with no names set, so
                // canFinish stays false.
                fecPage.setFecNames(FesaUtils.getFECNames(file, fesaDeployUnit.getDeployUnitName()));
            } catch (FesaException e) {
                LOGGER.error(e.getMessage(), e);
                FesaPluginUtils.showError(e.getMessage());
            }
            addPage(fecPage);
        }
    }

    public void init(IWorkbench workbench, IStructuredSelection selection) {
        if ((selection != null) && (selection.getFirstElement() instanceof IFile)) {
            try {
                // The workspace file is turned into a file-system File, which the FesaUtils
                // helpers take.
                file = ((IFile) selection.getFirstElement()).getLocation().toFile();
                Document doc = FesaUtils.extractDOM(file);
                FesaDeployUnit deployUnit = new FesaDeployUnit();
                // A non-empty result lists parse problems and is treated like a failed read.
                if (!deployUnit.setXmlContent(doc).isEmpty()) {
                    throw new FesaException(FesaException.FESA_DOCUMENT_CONTAIN_ERRORS);
                }
                fesaDeployUnit = deployUnit;
            } catch (Exception e) {
                LOGGER.error(e.getMessage(), e);
                FesaPluginUtils.showError(e.getMessage());
            }
        }
    }

    public boolean canFinish() {
        // Each check guards the next: a missing page, missing names, an empty name list or an
        // incomplete page disables Finish.
        return fecPage != null && fecPage.getFecNames() != null && fecPage.getFecNames().length > 0 && fecPage.isPageComplete();
    }

    /**
     * Writes the FEC's instance file, unless it has one already, and opens it.
     */
    public boolean performFinish() {
        try {
            String fec = fecPage.getFecName();
            File testFolder = FesaUtils.getTestDirectory(file);
            // With test directory T and FEC f, the instance file is T/f/ plus the composed
            // instantiation file name; if it exists, nothing is created and the wizard stays open.
            if (new File(new File(testFolder, fec), FesaUtils.composeInstantiationFileName(fesaDeployUnit)).exists()) {
                FesaConsoleView.getDefault().println(FesaPluginConfigurator.getMessage(FesaPluginConstants.INSTANCE_EXISTS) + ": " + fec);
                return false;
            }
            IFesaInstantiationManagement instantiationManagement =
                    FesaPluginConfigurator.getDefault().getFesaConfigurator().getInstantiationManagement();
            // Builds the FEC folder and its files on disk and returns the FEC folder, which the
            // path of the file to open is built from.
            File fecDirectory = instantiationManagement.createFecStructure(fec, testFolder, fesaDeployUnit);
            // The refresh comes before opening, so the editor finds the new file in the workspace.
            FesaPluginUtils.refreshWorkspace();
            FesaConsoleView.getDefault().println(
                    FesaPluginConfigurator.getMessage(FesaPluginConstants.INSTANCE_CREATED) + ": " + fecDirectory.getPath());
            // The absolute path is mapped back to a workspace file, which the editor needs.
            FesaPluginUtils.openInstanceEditor(ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(
                    Path.fromOSString(new File(fecDirectory, FesaUtils.composeInstantiationFileName(fesaDeployUnit)).getPath())));
            return true;
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            FesaPluginUtils.showError(e.getMessage());
        }
        return false;
    }
}
