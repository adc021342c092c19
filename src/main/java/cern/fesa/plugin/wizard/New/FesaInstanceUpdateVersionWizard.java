/*
 * Rewrites the FESA version of an instance file. init parses the selected file and keeps it as
 * fesaInstance only when setXmlContent reports no errors; otherwise fesaInstance stays null and
 * canFinish never allows Finish. The version page supplies the target release. performFinish
 * refuses a file with unsaved editor changes or a version already recorded; otherwise it sets the
 * version, clears the schema, flushes the model into its DOM, writes it over the file and
 * refreshes the workspace resource.
 */
package cern.fesa.plugin.wizard.New;

import cern.fesa.controllayer.FesaUtils;
import cern.fesa.model.FesaException;
import cern.fesa.model.FesaInstantiationClass;
import cern.fesa.plugin.core.FesaPluginConfigurator;
import cern.fesa.plugin.core.FesaPluginConstants;
import cern.fesa.plugin.core.FesaPluginException;
import cern.fesa.plugin.pages.FesaVersionSelectionWizardPage;
import cern.fesa.plugin.utils.FesaPluginUtils;
import cern.fesa.plugin.view.FesaConsoleView;


import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.part.FileEditorInput;
import org.w3c.dom.Document;

/**
 * Wizard to change the FESA version recorded in the instance file selected in the workbench.
 * The file is rewritten on disk; it is refused while an editor holds unsaved changes of it.
 */
public class FesaInstanceUpdateVersionWizard extends Wizard implements INewWizard {
    private static final Logger LOGGER = Logger.getLogger(FesaInstanceUpdateVersionWizard.class);

    /** Wizard ID */
    public static String ID = "cern.fesa.plugin.wizards.fesaInstanceUpdateVersion";

    /** Selected instance file */
    private IFile file;

    /**
     * Null until init has parsed a file without errors; canFinish depends on it.
     */
    private FesaInstantiationClass fesaInstance;

    private IWorkbench workbench;

    private FesaVersionSelectionWizardPage fesaVersionPage;

    public void addPages() {
        fesaVersionPage = new FesaVersionSelectionWizardPage();
        addPage(fesaVersionPage);
        // The page's own title and description are replaced after creation with the update texts.
        fesaVersionPage.setTitle(FesaPluginConfigurator.getMessage(FesaPluginConstants.UPDATE_FESA_VERSION_TITLE));
        fesaVersionPage.setDescription(FesaPluginConfigurator.getMessage(FesaPluginConstants.UPDATE_FESA_VERSION_DESCRIPTION));
    }

    public void init(IWorkbench workbench, IStructuredSelection selection) {
        this.workbench = workbench;
        if ((selection != null) && (selection.getFirstElement() instanceof IFile)) {
            try {
                file = (IFile) selection.getFirstElement();
                Document doc = FesaUtils.extractDOM(file.getLocation().toFile());
                FesaInstantiationClass instance = new FesaInstantiationClass();
                // A non-empty result from setXmlContent counts as a failed parse and goes to the
                // catch below.
                if (!instance.setXmlContent(doc).isEmpty()) {
                    throw new FesaException(FesaException.FESA_DOCUMENT_CONTAIN_ERRORS);
                }
                fesaInstance = instance;
            } catch (Exception e) {
                LOGGER.error(e.getMessage(), e);
                FesaPluginUtils.showError(e.getMessage());
            }
        }
    }

    public boolean canFinish() {
        if (fesaInstance == null) {
            return false;
        }
        // Sets the page error as a side effect, so the message shows whenever the wizard checks
        // Finish with no version chosen.
        if (fesaVersionPage.getCurrentFesaVersion().isEmpty()) {
            fesaVersionPage.setErrorMessage(new FesaPluginException(FesaPluginException.FESA_VERSION_NOT_SPECIFIED).getMessage());
            return false;
        }
        fesaVersionPage.setErrorMessage(null);
        return true;
    }

    public boolean performFinish() {
        String version = fesaVersionPage.getCurrentFesaVersion();
        IWorkbenchPage page = workbench.getActiveWorkbenchWindow().getActivePage();
        // Refused when an open editor of the file is dirty, so the rewrite below cannot clash with
        // changes not yet on disk.
        if (page.findEditor(new FileEditorInput(file)) != null && page.findEditor(new FileEditorInput(file)).isDirty()) {
            FesaConsoleView.getDefault().println(file.getName() + " contains unsaved changes.");
            return false;
        }
        // Returning false keeps the wizard open, so the user may pick another release.
        if (fesaInstance.getFesaVersion().equals(version)) {
            FesaConsoleView.getDefault().println(FesaPluginConfigurator.getMessage(FesaPluginConstants.UPDATE_FESA_VERSION_SAME_VERSION));
            return false;
        }
        try {
            fesaInstance.setFesaVersion(version);
            fesaInstance.setSchema(null);
            // Model changes reach the file only through this flush into its DOM, which
            // writeXMLDocument then serializes.
            fesaInstance.flushContent(fesaInstance.getXmlContent());
            FesaUtils.writeXMLDocument(fesaInstance.getXmlContent(), file.getLocation().toFile());
            // The file was changed on disk outside the workspace API; refreshing keeps the
            // resource in sync with it.
            file.refreshLocal(IResource.DEPTH_ZERO, null);
            FesaConsoleView.getDefault().println("FESA version update of " + file.getName() + " to version " + version + " successful.");
            return true;
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            FesaPluginUtils.showError(e.getMessage());
        }
        return false;
    }
}
