/*
 * Copies an existing deploy-unit description into a new workbench project under a name the user
 * types. init loads the selected file into a FesaDeployUnit and stores the file only if loading
 * reports no problems. addPages then shows a name page or a not-selected page depending on that
 * stored file, so init must run first. canFinish checks the typed name on each call against a
 * length limit, a pattern, the source unit's own name and existing projects. performFinish creates
 * the project and its folders, writes a renamed copy at version 0.0.1 beside a path derived from
 * the source file, and opens it in the deploy-unit editor.
 */
package cern.fesa.plugin.wizard.New;

import cern.fesa.controllayer.FesaConstants;
import cern.fesa.controllayer.FesaUtils;
import cern.fesa.controllayer.utils.FolderStructureBuilderUtils;
import cern.fesa.model.FesaDeployUnit;
import cern.fesa.model.FesaException;
import cern.fesa.plugin.core.FesaPluginConstants;
import cern.fesa.plugin.core.FesaPluginException;
import cern.fesa.plugin.editor.FesaDeployUnitEditor;
import cern.fesa.plugin.pages.FesaGetTextWizardPage;
import cern.fesa.plugin.pages.FesaNoWizardPage;
import cern.fesa.plugin.utils.CDTProjectUtils;
import cern.fesa.plugin.utils.FesaPluginUtils;
import cern.fesa.utils.ServiceLocator;

import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.apache.log4j.Logger;
import org.apache.xerces.xni.XNIException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * this wizard allows to copy an existing deploy-unit
 * 
 */
public class FesaCopyDeployUnitWizard extends Wizard implements INewWizard {

    private static final Logger LOGGER = Logger.getLogger(FesaCopyDeployUnitWizard.class);

    /**
     * Model parsed from the selected file in init; canFinish compares the new name with its name,
     * and performFinish copies it.
     */
    private FesaDeployUnit fesaDeployUnit;

    /**
     * Location of the selected deploy-unit file; stays null unless init loaded it without
     * problems, and addPages uses null to choose the not-selected page.
     */
    private File file;

    /**
     * Null when addPages took the not-selected branch, which canFinish treats as unable to finish.
     */
    private FesaGetTextWizardPage deployUnitNamePage;

    public static String ID = "cern.fesa.plugin.wizards.copyDeployUnit";

    /**
     * Name set from outside through setDeployUnitName; while null, getDeployUnitName reads the
     * page text instead.
     */
    private String deployUnitName = null;

    /**
     * The wizard only shows a "not selected" page if no deploy-unit file was selected.
     * 
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.wizard.IWizard#addPages()
     */
    public void addPages() {
        if (file == null) {
            addPage(new FesaNoWizardPage(FesaPluginConstants.CLASS_NOT_SELECTED));
        } else {
            deployUnitNamePage = new FesaGetTextWizardPage();
            addPage(deployUnitNamePage);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IWorkbenchWizard#init(org.eclipse.ui.IWorkbench,
     * org.eclipse.jface.viewers.IStructuredSelection)
     */
    public void init(IWorkbench workbench, IStructuredSelection currentSelection) {

        // Only a file selection is handled; any other selection leaves file null, so the wizard
        // shows the not-selected page.
        if ((currentSelection != null) && (currentSelection.getFirstElement() instanceof IFile)) {

            try {
                // The workbench selection is the deploy-unit file. Load it and verify its content.
                final File selected = ((IFile) currentSelection.getFirstElement()).getLocation().toFile();
                Document doc = FesaUtils.extractDOM(selected);
                fesaDeployUnit = new FesaDeployUnit();
                // A non-empty value from setXmlContent counts as a failed load and is reported
                // through the FesaException handler below.
                if (!fesaDeployUnit.setXmlContent(doc).isEmpty()) {
                    throw new FesaException(FesaException.FESA_DOCUMENT_CONTAIN_ERRORS);
                }
                file = selected;
            } catch (FesaException e) {
                // Errors are logged and shown but not rethrown. file is set only once the
                // deploy unit loaded, so a failure leaves the wizard without its name page.
                LOGGER.error(e.getMessage(), e);
                FesaPluginUtils.showError(e.getMessage());
            } catch (XNIException e) {
                LOGGER.error(e.getMessage(), e);
                FesaPluginUtils.showError(e.getMessage());
            } catch (TransformerException e) {
                LOGGER.error(e.getMessage(), e);
                FesaPluginUtils.showError(e.getMessage());
            } catch (IOException e) {
                LOGGER.error(e.getMessage(), e);
                FesaPluginUtils.showError(e.getMessage());
            } catch (SAXException e) {
                LOGGER.error(e.getMessage(), e);
                FesaPluginUtils.showError(e.getMessage());
            }

        }
    }

    public boolean canFinish() {
        // No name page exists when no deploy-unit was selected
        if (deployUnitNamePage == null) {
            return false;
        }
        // The typed name must fit the maximum length, match the deploy name pattern and differ
        // from the source unit's name, and each failure puts an error on the page. Only a name
        // passing all three is then checked against existing projects.
        Pattern c = Pattern.compile(FesaPluginConstants.FESA_DEPLOY_NAME_PATTERN);

        String deployUnitName = deployUnitNamePage.getText();
        boolean result = true;

        // Uses the class-name length limit and error; a name that is too long is never tried
        // against the pattern.
        if (deployUnitName.length() > FesaPluginConstants.FESA_CLASS_NAME_MAXLENGTH) {
            result = false;
            FesaPluginException ex = new FesaPluginException(FesaPluginException.FESA_CLASS_NAME_LENGTH_INCORRECT);
            deployUnitNamePage.setErrorMessage(ex.getMessage());
        } else {
            Matcher m = c.matcher(deployUnitName);
            result = m.matches();
            // A name equal to the source unit's name is rejected with the same error as a pattern
            // mismatch, so copying unit A under the name A cannot finish.
            if (result && !deployUnitName.equals(fesaDeployUnit.getDeployUnitName())) {
                deployUnitNamePage.setErrorMessage(null);
            } else {
                result = false;
                FesaPluginException ex = new FesaPluginException(FesaPluginException.FESA_DEPLOYUNIT_NAME_INCORRECT);
                deployUnitNamePage.setErrorMessage(ex.getMessage());
            }
        }
        if (result) {
            // Finish is allowed only when neither a workspace project nor a repository project
            // with the deploy nature already has this name; no page message is set for that case.
            return (!FesaPluginUtils.checkProjectsInWorkspace(deployUnitName) && !FesaPluginUtils.checkProjectInRepository(deployUnitName,
                    FesaPluginConstants.FESA_DEPLOYPROJECT_NATURE_ID));
        }
        return false;

    }

    public boolean performFinish() {
        // Uses the name given through setDeployUnitName if set, otherwise the page text.
        String newName = getDeployUnitName();
        // The copy starts its own version at major 0, minor 0, tiny 1.
        int newMajorVersion = 0;
        int newMinorVersion = 0;
        int newTinyVersion = 1;

        try {
            // The project gets the source unit's FESA version and is converted to a deploy project
            // before any folders or files are written.
            IProject newProject = CDTProjectUtils.createCDTFesaProject(newName, FesaPluginConstants.FESA_DEPLOYPROJECT_NATURE_ID, fesaDeployUnit
                    .getFesaVersion());
            CDTProjectUtils.convertToDeployProject(newProject);
            String path = file.getAbsolutePath();
            // Moves the source path to the new unit: every directory segment equal to the old name
            // is replaced, then the old file name. With old name A and new name B, /w/A/src/A plus
            // extension becomes /w/B/src/B plus extension.
            path = path.replace("/" + fesaDeployUnit.getDeployUnitName() + "/", "/" + newName + "/");
            path = path.replace(fesaDeployUnit.getDeployUnitName() + FesaConstants.DEPLOY_EXTENSION, newName + FesaConstants.DEPLOY_EXTENSION);

            // Removes the new file name to leave the directory with its trailing separator,
            // /w/B/src/ in the example; destFile appends the file name again.
            String dir = path.replace(newName + FesaConstants.DEPLOY_EXTENSION, "");

            // Both folder structures are built under the parent of the new project, the base
            // structure first.
            File baseDirectory = newProject.getParent().getLocation().toFile();
            FolderStructureBuilderUtils folderBuilder = ServiceLocator.getService(FolderStructureBuilderUtils.class);
            folderBuilder.createBaseDeployUnitStructure(baseDirectory, newName);
            folderBuilder.createDeployUnitStructure(newProject.getParent().getLocation().toFile(), newName);
            LOGGER.debug("Deploy-unit folder structure created at " + newProject.getLocation());

            // The copy carries the new name and the 0.0.1 version; its name is set once more after
            // copying.
            FesaDeployUnit cpy = fesaDeployUnit.copy(newName, newMajorVersion, newMinorVersion, newTinyVersion);
            cpy.setDeployUnitName(newName);
            File destFile = new File(dir + newName + FesaConstants.DEPLOY_EXTENSION);
            // Without XML content nothing is written and false keeps the wizard open, while the
            // project and folders created above remain.
            if (cpy.getXmlContent() != null) {
                FesaUtils.writeXMLDocument(cpy.getXmlContent(), destFile);
                // Refreshes the whole new project so the file written straight to disk is visible
                // to workspace lookups such as getDeployUnitFile.
                newProject.refreshLocal(IResource.DEPTH_INFINITE, null);

                // Open an editor with the new deploy-unit
                IFile deployUnitFile = FesaPluginUtils.getDeployUnitFile(newProject, cpy);
                LOGGER.debug("Fesa deploy-unit created " + deployUnitFile.getName());
                LOGGER.debug("Opening the editor");
                IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
                FesaDeployUnitEditor editor = (FesaDeployUnitEditor) page.openEditor(new FileEditorInput(deployUnitFile), FesaDeployUnitEditor.ID);
                // The editor is handed the in-memory copy as its model as well as the file input.
                editor.setTmpFesaModel(cpy);
                return true;
            } else {
                LOGGER.error("Class to be copied has no content.");
                return false;
            }

        } catch (DOMException e) {
            LOGGER.error(e.getMessage(), e);
            FesaPluginUtils.showError(e.getMessage());
        } catch (FesaException e) {
            LOGGER.error(e.getMessage(), e);
            FesaPluginUtils.showError(e.getMessage());
        } catch (XNIException e) {
            LOGGER.error(e.getMessage(), e);
            FesaPluginUtils.showError(e.getMessage());
        } catch (TransformerFactoryConfigurationError e) {
            LOGGER.error(e.getMessage(), e);
            FesaPluginUtils.showError(e.getMessage());
        } catch (TransformerException e) {
            LOGGER.error(e.getMessage(), e);
            FesaPluginUtils.showError(e.getMessage());
        } catch (IOException e) {
            LOGGER.error(e.getMessage(), e);
            FesaPluginUtils.showError(e.getMessage());
        } catch (CoreException e) {
            LOGGER.error(e.getMessage(), e);
            FesaPluginUtils.showError(e.getMessage());
        }
        return false;

    }

    /**
     * @return the fesaDeployUnit
     */
    public FesaDeployUnit getFesaDeployUnit() {
        return this.fesaDeployUnit;
    }

    /**
     * @param fesaDeployUnit
     *            the fesaDeployUnit to set
     */
    public void setFesaDeployUnit(FesaDeployUnit fesaDeployUnit) {
        this.fesaDeployUnit = fesaDeployUnit;
    }

    /**
     * @return the file
     */
    public File getFile() {
        return this.file;
    }

    /**
     * @param file
     *            the file to set
     */
    public void setFile(File file) {
        this.file = file;
    }

    /**
     * Prefers the value from setDeployUnitName; otherwise reads the name page, which exists only
     * when init loaded a file.
     */
    public String getDeployUnitName() {
        if (deployUnitName == null)
            return deployUnitNamePage.getText();
        else
            return deployUnitName;
    }

    public void setDeployUnitName(String deployUnitName) {
        this.deployUnitName = deployUnitName;
    }

}
