/*
 * Eclipse wizard that copies an existing FESA class document into a new class project under a new
 * name. init parses the selected file into a model and records the file only if the document loads
 * without errors. addPages then shows either an information page or a name page, depending on that
 * file. canFinish accepts a new name only if it matches the class name pattern, differs from the
 * source name, and is unused in the workspace and the repository. performFinish creates the
 * project and its folders, writes a renamed copy of the model, with version numbers 0, 0 and 1, to
 * a path derived from the source file, and opens it in the class editor.
 */
package cern.fesa.plugin.wizard.New;

import cern.fesa.controllayer.FesaConstants;
import cern.fesa.controllayer.FesaUtils;
import cern.fesa.controllayer.utils.FolderStructureBuilderUtils;
import cern.fesa.model.FesaClass;
import cern.fesa.model.FesaException;
import cern.fesa.plugin.core.FesaPluginConstants;
import cern.fesa.plugin.core.FesaPluginException;
import cern.fesa.plugin.editor.FesaClassEditor;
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
 * class to copy existing class
 * 
 * 
 */
@SuppressWarnings("restriction")
public class FesaCopyClassWizard extends Wizard implements INewWizard
{
    /**
     * class logger
     */
    private static final Logger LOGGER = Logger.getLogger(FesaCopyClassWizard.class);

    /**
     * fesa class model to be copied
     */
    private FesaClass fesaClass;

    /**
     * source file
     */
    private File file;

    /**
     * page used for text input
     */
    private FesaGetTextWizardPage classNamePage;

    /**
     * wizard ID
     */
    public static String ID = "cern.fesa.plugin.wizards.copyClass";

    /**
     * new class name
     */
    private String className = null;

    /**
     * @see Wizard#addPages()
     */
    @Override
    public void addPages()
    {
        // file is non-null only if init loaded a valid class or setFile supplied one; otherwise
        // only the information page is added and classNamePage stays null, which canFinish relies
        // on.
        if (file == null)
            addPage(new FesaNoWizardPage(FesaPluginConstants.CLASS_NOT_SELECTED));
        else
        {
            classNamePage = new FesaGetTextWizardPage();
            addPage(classNamePage);
        }
    }

    /**
     * @see INewWizard#init(IWorkbench, IStructuredSelection)
     */
    public void init(IWorkbench workbench, IStructuredSelection currentSelection)
    {
        // Only a selection whose first element is a workspace file is handled; any other selection
        // leaves file null.
        if (currentSelection != null && currentSelection.getFirstElement() instanceof IFile)
            try
            {
                final File selected = ((IFile) currentSelection.getFirstElement()).getLocation().toFile();
                Document doc = FesaUtils.extractDOM(selected);
                fesaClass = new FesaClass();
                // A non-empty result from setXmlContent means the document has errors, and it is
                // then reported as an invalid class. file is set only once the class loaded.
                if (!fesaClass.setXmlContent(doc).isEmpty())
                    throw new FesaException(FesaException.FESA_DOCUMENT_CONTAIN_ERRORS);
                file = selected;
            }
            catch (FesaException e)
            {

                // Every handler logs and shows the message; file stays null, while fesaClass may
                // already hold a model that failed to load.
                LOGGER.error(e.getMessage(), e);
                FesaPluginUtils.showError(e.getMessage());
            }
            catch (XNIException e)
            {

                LOGGER.error(e.getMessage(), e);
                FesaPluginUtils.showError(e.getMessage());
            }
            catch (TransformerException e)
            {

                LOGGER.error(e.getMessage(), e);
                FesaPluginUtils.showError(e.getMessage());
            }
            catch (IOException e)
            {

                LOGGER.error(e.getMessage(), e);
                FesaPluginUtils.showError(e.getMessage());
            }
            catch (SAXException e)
            {

                LOGGER.error(e.getMessage(), e);
                FesaPluginUtils.showError(e.getMessage());
            }
    }

    /**
     * @see Wizard#canFinish()
     */
    @Override
    public boolean canFinish()
    {
        // no class selected: only the information page is shown
        if (classNamePage == null)
            return false;
        // Uses FESA_CLASS_NAME_PATTERN, whereas the add wizard checks FESA_PROJECT_NAME_PATTERN.
        Pattern pattern = Pattern.compile(FesaPluginConstants.FESA_CLASS_NAME_PATTERN);
        boolean result = true;
        String className = classNamePage.getText();

        // An overlong name gets only the length message, and the pattern is not tried.
        if (className.length() > FesaPluginConstants.FESA_CLASS_NAME_MAXLENGTH)
        {
            result = false;
            FesaPluginException ex = new FesaPluginException(FesaPluginException.FESA_CLASS_NAME_LENGTH_INCORRECT);
            classNamePage.setErrorMessage(ex.getMessage());
        }
        else
        {
            Matcher matcher = pattern.matcher(className);
            result = matcher.matches();
            // Reusing the source class name is rejected with the same message as a name that fails
            // the pattern.
            if (!result || className.equals(fesaClass.getName()))
            {
                result = false;
                FesaPluginException ex = new FesaPluginException(FesaPluginException.FESA_CLASS_NAME_INCORRECT);
                classNamePage.setErrorMessage(ex.getMessage());
            }
            else
                classNamePage.setErrorMessage(null);

        }

        // A valid name must also be free in both the workspace and the repository.
        if (result)
            if (!FesaPluginUtils.checkProjectsInWorkspace(className)
                    && !FesaPluginUtils.checkProjectInRepository(className, FesaPluginConstants.FESA_CLASSPROJECT_NATURE_ID))
            {

                return true;
            }
        return false;
    }

    /**
     * @see Wizard#performFinish()
     */
    @SuppressWarnings("restriction")
    @Override
    public boolean performFinish()
    {
        // The copy starts with version numbers 0, 0 and 1, independent of the source class.
        String newName = getClassName();
        int newMajorVersion = 0;
        int newMinorVersion = 0;
        int newTinyVersion = 1;
        try
        {
            // create cdt fesa project
            IProject newProject = CDTProjectUtils.createCDTFesaProject(newName, FesaPluginConstants.FESA_CLASSPROJECT_NATURE_ID, fesaClass.getFesaVersion());
            // add the nature and the builder
            CDTProjectUtils.convertToFesaClassProject(newProject);
            // create the folder structure
            String path = file.getAbsolutePath();
            // The new file path is derived by text replacement on the source path. Example, with E
            // as CLASS_EXTENSION: /ws/Foo/src/FooE renamed to Bar becomes /ws/Bar/src/BarE, and
            // dir becomes /ws/Bar/src/. replace changes every occurrence, and only directories
            // separated by '/' are renamed.
            path = path.replace("/" + fesaClass.getName() + "/", "/" + newName + "/");
            path = path.replace(fesaClass.getName() + FesaConstants.CLASS_EXTENSION, newName + FesaConstants.CLASS_EXTENSION);
            String dir = path.replace(newName + FesaConstants.CLASS_EXTENSION, "");
            // The base is the location of the new project's parent resource; the folder builders
            // create the structure under it in a directory named after the class.
            File baseDirectory = newProject.getParent().getLocation().toFile();
	    FolderStructureBuilderUtils folderBuilder = ServiceLocator.getService(FolderStructureBuilderUtils.class);
	    // The base structure is built first and the class structure on top of it.
	    folderBuilder.createBaseClassStructure(baseDirectory,newName);
            folderBuilder.createClassStructure(baseDirectory, newName);
	    LOGGER.debug("Class folder structure created at "+ newProject.getLocation());
            // create a copy of the fesaClass model
            FesaClass cpy = fesaClass.copy(newName, newMajorVersion, newMinorVersion, newTinyVersion);
            // Change the name of the model
            cpy.setName(newName);
            // build the destination file
            File destFile = new File(dir + newName + FesaConstants.CLASS_EXTENSION);

            // A copy with no XML content ends with false after only a log entry, with no dialog;
            // the project and folders already made stay on disk.
            if (cpy.getXmlContent() != null)
            {
                // write the new file to the location
                FesaUtils.writeXMLDocument(cpy.getXmlContent(), destFile);
                // refresh the project's content
                newProject.refreshLocal(IResource.DEPTH_INFINITE, null);
                // get the project file
                IFile classFile = FesaPluginUtils.getClassFile(newProject, cpy);
                // classFile is found only because refreshLocal above made the file written on disk
                // known to the workspace.
                LOGGER.debug("Fesa class created " + classFile.getName());
                LOGGER.debug("Opening the editor");
                // get the activated page
                IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
                // open the support used to edit the file class
                FesaClassEditor editor = (FesaClassEditor) page.openEditor(new FileEditorInput(classFile), FesaClassEditor.ID);
                // Set the editor temp class
                editor.setTmpFesaModel(cpy);

                // The editor receives the in-memory copy through setTmpFesaModel, in addition to
                // the file it opened.
                return true;
            }
            else
            {
                LOGGER.error("Class to be copied has no content.");
                return false;
            }
        }
        catch (DOMException e)
        {

            // Every handler logs the error, shows its message and returns false so the wizard
            // stays open.
            LOGGER.error(e.getMessage(), e);
            FesaPluginUtils.showError(e.getMessage());
            return false;
        }
        catch (FesaException e)
        {

            LOGGER.error(e.getMessage(), e);
            FesaPluginUtils.showError(e.getMessage());
            return false;
        }
        catch (XNIException e)
        {

            LOGGER.error(e.getMessage(), e);
            FesaPluginUtils.showError(e.getMessage());
            return false;
        }
        catch (TransformerFactoryConfigurationError e)
        {

            LOGGER.error(e.getMessage(), e);
            FesaPluginUtils.showError(e.getMessage());
            return false;
        }
        catch (TransformerException e)
        {

            LOGGER.error(e.getMessage(), e);
            FesaPluginUtils.showError(e.getMessage());
            return false;
        }
        catch (IOException e)
        {

            LOGGER.error(e.getMessage(), e);
            FesaPluginUtils.showError(e.getMessage());
            return false;
        }
        catch (CoreException e)
        {

            LOGGER.error(e.getMessage(), e);
            FesaPluginUtils.showError(e.getMessage());
        }

        // Reached only after a CoreException, whose handler does not return.
        return false;
    }

    /**
     * Constructor
     */
    public FesaCopyClassWizard()
    {

    }

    // GETTERS / SETTERS

    public FesaClass getFesaClass()
    {
        return fesaClass;
    }

    public void setFesaClass(FesaClass fesaClass)
    {
        this.fesaClass = fesaClass;
    }

    public File getFile()
    {
        return file;
    }

    /**
     * Setting a file before addPages runs makes the wizard show the name page instead of the
     * information page.
     */
    public void setFile(File file)
    {
        this.file = file;
    }

    public String getClassName()
    {
        // A name set through setClassName wins; otherwise the name page is read, and that page is
        // null when no class was selected.
        if (className == null)
            return classNamePage.getText();
        else
            return className;
    }

    public void setClassName(String className)
    {
        this.className = className;

    }

}
