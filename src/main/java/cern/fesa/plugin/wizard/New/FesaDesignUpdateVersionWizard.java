/*
 * Changes the FESA version recorded in a selected class design file and writes the file back. init
 * parses the file into a FesaClass, keeps its starting version and captures the active editor as a
 * class editor. The single version selection page added in addPages drives canFinish, which allows
 * finishing only when a version is chosen. performFinish writes the file only when the editor is
 * clean and the chosen version differs, then refreshes the workspace file, hands the model to the
 * editor and clears discovered build information on the project named after the class.
 */
package cern.fesa.plugin.wizard.New;

import cern.fesa.controllayer.FesaUtils;
import cern.fesa.model.FesaClass;
import cern.fesa.model.FesaException;
import cern.fesa.plugin.core.FesaPluginConfigurator;
import cern.fesa.plugin.core.FesaPluginConstants;
import cern.fesa.plugin.core.FesaPluginException;
import cern.fesa.plugin.editor.FesaClassEditor;
import cern.fesa.plugin.pages.FesaVersionSelectionWizardPage;
import cern.fesa.plugin.utils.CDTProjectUtils;
import cern.fesa.plugin.utils.FesaPluginUtils;
import cern.fesa.plugin.view.FesaConsoleView;

import java.io.File;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.w3c.dom.Document;

/**
 * Wizard for FESA in order to modify the version of a design unit and migrate to a different FESA version. The wizard offers the
 * possibility to change its current version in order to migrate to a different one.
 * 
 * 
 */
public class FesaDesignUpdateVersionWizard extends Wizard implements INewWizard {

    private static final Logger LOGGER = Logger.getLogger(FesaDesignUpdateVersionWizard.class);

    /** Wizard ID */
    public static String ID = "cern.fesa.plugin.wizards.fesaDesignUpdateVersion";

    /** Selected design file */
    private File file;

    /** Current class editor */
    FesaClassEditor editor;

    /**
     * Model parsed in init; performFinish sets its new version and writes its document back to
     * file.
     */
    private FesaClass fesaClass;

    /**
     * Version read in init before any change, available through getOldFesaVersion.
     */
    private String oldFesaVersion;

    private FesaVersionSelectionWizardPage fesaVersionPage;

    public void addPages() {
        fesaVersionPage = new FesaVersionSelectionWizardPage();
        addPage(fesaVersionPage);
        fesaVersionPage.setTitle(FesaPluginConfigurator.getMessage(FesaPluginConstants.UPDATE_FESA_VERSION_TITLE));
        fesaVersionPage.setDescription(FesaPluginConfigurator.getMessage(FesaPluginConstants.UPDATE_FESA_VERSION_DESCRIPTION));

    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IWorkbenchWizard#init(org.eclipse.ui.IWorkbench, org.eclipse.jface.viewers.IStructuredSelection)
     */
    public void init(IWorkbench workbench, IStructuredSelection selection) {
        if ((selection != null) && (selection.getFirstElement() instanceof IFile)) {
            try {
                // file is assigned before parsing, so it stays set even if parsing or the content
                // check fails.
                file = ((IFile) selection.getFirstElement()).getLocation().toFile();
                Document doc = FesaUtils.extractDOM(file);
                fesaClass = new FesaClass();
                // A non-empty value from setXmlContent is treated as a load error and reaches the
                // generic handler below.
                if (!fesaClass.setXmlContent(doc).isEmpty()) {
                    throw new FesaException(FesaException.FESA_DOCUMENT_CONTAIN_ERRORS);
                }
                setOldFesaVersion(fesaClass.getFesaVersion());

            } catch (Exception e) {
                LOGGER.error(e.getMessage(), e);
                FesaPluginUtils.showError(e.getMessage());
            }

            // Runs outside the try, so the editor is captured even when loading failed; the cast
            // throws ClassCastException if the active editor is not a class editor.
            editor = (FesaClassEditor) workbench.getActiveWorkbenchWindow().getActivePage().getActiveEditor();

        }
    }

    public boolean canFinish() {
        boolean result = true;
        // An empty version string blocks finishing and shows a page error; any other value clears
        // the error.
        if (fesaVersionPage.getCurrentFesaVersion().isEmpty()) {
            result = false;
            FesaPluginException ex = new FesaPluginException(FesaPluginException.FESA_VERSION_NOT_SPECIFIED);
            fesaVersionPage.setErrorMessage(ex.getMessage());
        } else {
            fesaVersionPage.setErrorMessage(null);
        }
        return result;
    }

    public boolean performFinish() {
        try {
            // The version is changed only when the editor has no unsaved changes; otherwise a
            // console note and a confirm dialog are shown and false keeps the wizard open.
            if (!editor.isDirty()) {
                if (!fesaClass.getFesaVersion().equals(fesaVersionPage.getCurrentFesaVersion())) {
                    //Modify fesa version
                    fesaClass.setFesaVersion(fesaVersionPage.getCurrentFesaVersion());
                    // The model is flushed into its own XML document before that document is
                    // written over the selected design file.
                    fesaClass.setSchema(null);
                    fesaClass.flushContent(fesaClass.getXmlContent());
                    FesaUtils.writeXMLDocument(fesaClass.getXmlContent(), file);
                    editor.setTmpFesaModel(fesaClass);
                    // This local IFile hides the field of the same name; it is the editor's
                    // workspace file, refreshed at depth zero so the workspace sees the disk
                    // write.
                    IFile file = ((IFileEditorInput) editor.getEditorInput()).getFile();
                    file.refreshLocal(IResource.DEPTH_ZERO, null);
                    // The project is looked up by the class name, not by the file name.
                    IProject iProject = FesaPluginUtils.retrieveProjectFromName(fesaClass.getName());
                    CDTProjectUtils.clearChangedDiscoveredInfos(iProject);
                    FesaConsoleView.getDefault().println(
                            "FESA version update of  " + fesaClass.getName() + " to version " + fesaVersionPage.getCurrentFesaVersion() + " successful.");
                    return true;
                } else {
                    // Choosing the version already in the file only prints a console message, and
                    // false keeps the wizard open.
                    FesaConsoleView.getDefault().println(FesaPluginConfigurator.getMessage(FesaPluginConstants.UPDATE_FESA_VERSION_SAME_VERSION));
                    return false;
                }
            } else {
                //Editor is dirty
                FesaConsoleView.getDefault().println(fesaClass.getName() + " contains unsaved changes.");
                MessageDialog.openConfirm(null, "Unsaved document", FesaPluginConfigurator.getMessage(FesaPluginConstants.UNSAVED_CHANGES));
                return false;
            }
        } catch (Exception e) {
            // Any exception is logged and shown, after which control reaches the final return
            // true.
            LOGGER.error(e.getMessage(), e);
            FesaPluginUtils.showError(e.getMessage());
        }
        return true;
    }

    public String getOldFesaVersion() {
        return oldFesaVersion;
    }

    public void setOldFesaVersion(String oldFesaVersion) {
        this.oldFesaVersion = oldFesaVersion;
    }

}
