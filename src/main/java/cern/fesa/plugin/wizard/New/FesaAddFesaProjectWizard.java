/*
 * Eclipse new-project wizard that collects a class name, a FESA version, a class template and
 * repository settings on four pages, then creates the CDT class project, its folders and its class
 * model, and opens the model in the editor. getNextPage copies input from earlier pages into later
 * ones as the user advances. canFinish checks the name and version, marks errors on the pages, and
 * requires that the name is free in both the workspace and the repository. When sharing is chosen,
 * performFinish shares the new project into the class repository, removes it from the workspace,
 * and works on the checked-out copy that it then imports. The getters return values given through
 * the setters and otherwise read the pages.
 */
package cern.fesa.plugin.wizard.New;

import cern.fesa.controllayer.FesaConfigurator;
import cern.fesa.controllayer.IFesaClassManagement;
import cern.fesa.controllayer.utils.FolderStructureBuilderUtils;
import cern.fesa.model.FesaClass;
import cern.fesa.model.FesaClassTemplate;
import cern.fesa.model.FesaException;
import cern.fesa.plugin.core.FesaPluginConfigurator;
import cern.fesa.plugin.core.FesaPluginConstants;
import cern.fesa.plugin.core.FesaPluginException;
import cern.fesa.plugin.pages.FesaGetTextWizardPage;
import cern.fesa.plugin.pages.FesaRepositorySettingsWizardPage;
import cern.fesa.plugin.pages.FesaSelectionTemplateWizardPage;
import cern.fesa.plugin.pages.FesaVersionSelectionWizardPage;
import cern.fesa.plugin.utils.CDTProjectUtils;
import cern.fesa.plugin.utils.FesaPluginUtils;
import cern.fesa.repository.IFesaRepositoryManagement;
import cern.fesa.utils.ServiceLocator;

import java.io.File;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.transform.TransformerFactoryConfigurationError;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * 
 * 
 * <p>
 * FESA wizard for creating new class
 * </p>
 * 
 * @see {@link Wizard}, {@link INewWizard}
 * 
 */
@SuppressWarnings("restriction")
public class FesaAddFesaProjectWizard extends Wizard implements INewWizard
{
    /** class logger */
    private static final Logger LOGGER = Logger.getLogger(FesaAddFesaProjectWizard.class);

    /** new class project */
    private IProject project = null;

    /** new class page */
    private FesaGetTextWizardPage namePage;

    /** template page */
    private FesaSelectionTemplateWizardPage templatePage;

    /** FESA version page */
    private FesaVersionSelectionWizardPage fesaVersionPage;

    /** repository data page */
    private FesaRepositorySettingsWizardPage fesaRepositoryPage;

    /** the class/project name */
    private String projectName = null;

    /** newly created FESA class model */
    private FesaClass fesaClass = null;

    /** the template */
    private FesaClassTemplate template = null;

    /** wizard id */
    public static String ID = "cern.fesa.plugin.wizards.addFesaProject";

    /** fesa version */
    private String fesaVersion = null;

    /**
     * @see Wizard#addPages()
     */
    @Override
    public void addPages()
    {
        // The order of the addPage calls is the order in which pages are shown and the order
        // super.getNextPage follows. The name page and the version page come before the pages that
        // getNextPage fills from them.
        namePage = new FesaGetTextWizardPage();
        addPage(namePage);
        fesaVersionPage = new FesaVersionSelectionWizardPage();
        addPage(fesaVersionPage);
        templatePage = new FesaSelectionTemplateWizardPage();
        addPage(templatePage);
        fesaRepositoryPage = new FesaRepositorySettingsWizardPage();
        addPage(fesaRepositoryPage);
    }

    @Override
    public IWizardPage getNextPage(IWizardPage page)
    {
        // Called when the user leaves a page, so the target page receives the values current at
        // that moment. Leaving the version page hands the chosen version to the template page.
        if (page == this.fesaVersionPage)
            this.templatePage.setFesaVersion(fesaVersionPage.getCurrentFesaVersion());
        // Leaving the name page passes the typed name to the repository page and marks it as a
        // class project; this is repeated each time the user leaves that page.
        if (page == this.namePage)
        {
            this.fesaRepositoryPage.setProjectName(namePage.getText());
            this.fesaRepositoryPage.setFESAClass(true);

        }
        // The page order itself is left to Wizard, which returns the page added after the given
        // one.
        return super.getNextPage(page);
    }

    /**
     * @see Wizard#canFinish()
     */
    @Override
    public boolean canFinish()
    {
        // Runs on every button update and sets or clears error messages on the name page as a side
        // effect, so the pattern is compiled on each call.
        Pattern pattern = Pattern.compile(FesaPluginConstants.FESA_PROJECT_NAME_PATTERN);
        boolean result = true;
        String className = namePage.getText();
        // Length is checked first; an overlong name gets only the length message, and the pattern
        // is not tried.
        if (className.length() > FesaPluginConstants.FESA_CLASS_NAME_MAXLENGTH)
        {
            result = false;
            FesaPluginException ex = new FesaPluginException(FesaPluginException.FESA_CLASS_NAME_LENGTH_INCORRECT);
            namePage.setErrorMessage(ex.getMessage());
        }
        else
        {
            Matcher matcher = pattern.matcher(className);
            result = matcher.matches();
            if (!result)
            {
                FesaPluginException ex = new FesaPluginException(FesaPluginException.FESA_CLASS_NAME_INCORRECT);
                namePage.setErrorMessage(ex.getMessage());
            }
            else
                namePage.setErrorMessage(null);
        }
        // The current version must be one of the listed versions, otherwise finishing is blocked
        // and the version page shows an error.
        String[] listFesaVersion = fesaVersionPage.getListFesaVersion();

        if (!Arrays.asList(listFesaVersion).contains(fesaVersionPage.getCurrentFesaVersion()))
        {
            result = false;
            FesaPluginException ex = new FesaPluginException(FesaPluginException.FESA_VERSION_NOT_SPECIFIED);
            fesaVersionPage.setErrorMessage(ex.getMessage());
        }
        // Only when the name and version pass and a template is selected does it look for the name
        // in the workspace and the repository; true requires that neither holds it.
        if (result && getTemplatePage().getTemplate() != null)
            if (!FesaPluginUtils.checkProjectsInWorkspace(className)
                    && !FesaPluginUtils.checkProjectInRepository(className, FesaPluginConstants.FESA_CLASSPROJECT_NATURE_ID))
            {

                return true;
            }
        // Reached for a bad name or version, a missing template, or a name already in use.
        return false;
    }

    /**
     * @see INewWizard#init(IWorkbench, IStructuredSelection)
     */
    public void init(IWorkbench workbench, IStructuredSelection currentSelection)
    {
    }

    /**
     * @see Wizard#performFinish()
     */
    @SuppressWarnings("restriction")
    @Override
    public boolean performFinish()
    {

        // Any failure below is logged and shown to the user, and the method returns false.
        try
        {
            // get the project name
            String projectName = getProjectName();
            // Storing the version here makes getFesaVersion return this value from now on instead
            // of reading the page.
            fesaVersion = fesaVersionPage.getCurrentFesaVersion();
            // The share flag picks between the repository branch and the local-only branch below.
            boolean share = fesaRepositoryPage.getShareProjectAutomatically();
            // create cdt fesa project
            this.project = CDTProjectUtils.createCDTFesaProject(projectName, FesaPluginConstants.FESA_CLASSPROJECT_NATURE_ID, fesaVersion);
            // update project's index
            CDTProjectUtils.configureDiscoveryScanner(project);
            // create the class project content
            FesaPluginUtils.createFesaClassProject(project, projectName, getProjectName(), getFesaVersion(), getTemplate());

            // Obtained for both branches but used only when sharing.
            IFesaRepositoryManagement fesaRepositoryManagement = FesaConfigurator.getInstance().getRepositoryManagement();

            // With sharing on, the locally created project is shared and moved, then removed from
            // the workspace. A working copy is checked out and imported from the workspace root
            // plus the project name, so the project used afterwards is the imported one.
            if (share)
            {
                // share into class repository
                fesaRepositoryManagement.shareProjectIntoRepository(project, FesaConfigurator.getInstance().getLabConfigurator().getSVNrepoClass());
                // move the project into repository
                fesaRepositoryManagement.moveProjectInWorkspace(this.project, FesaConfigurator.getInstance().getLabConfigurator().getSVNrepoClass());
                // Removal and refresh happen before the checkout, whose result is imported from a
                // path under the workspace root named after the project.
                FesaPluginUtils.removeProjectFromWorkspace(project);// close and
                                                                    // delete the
                                                                    // project
                FesaPluginUtils.refreshWorkspace();
                // From here until the import succeeds, no project is held; a failed checkout or
                // import throws.
                project = null;
                // create a working copy
                if (fesaRepositoryManagement.checkoutWorkingCopy(projectName, FesaConfigurator.getInstance().getLabConfigurator().getSVNrepoClass()))
                {
                    // import new project into the workspace;
                    String projectPath = ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString() + File.separator + projectName;
                    // Example: with the workspace root at /home/u/ws and the name MyClass, the
                    // import reads /home/u/ws/MyClass.
                    project = FesaPluginUtils.importExistingProject(projectPath);
                    // A null import is turned into FESA_FILE_NOT_FOUND carrying the path it tried.
                    if (project == null)
                        throw new FesaException(FesaException.FESA_FILE_NOT_FOUND, new String[] { projectPath });
                    FesaPluginUtils.refreshWorkspace();
                    // create all the folders
                    createFolderStructure(project);
                    // Folders exist before the ignore settings are written, and then committed
                    // with a fixed message, and the working copy is updated to the head revision.
                    FesaPluginUtils.configureSVNIgnoreSettings(project);
                    fesaRepositoryManagement.commitChanges2SVN(project, FesaConfigurator.getInstance().getLabConfigurator().getSVNrepoClass(),
                            "Update SVN ignore settings");
                    fesaRepositoryManagement.update2HeadRevision(project);
                }
                else
                    throw new FesaException(FesaException.FESA_REPOSITORY_ERROR, new String[] {
                            FesaConfigurator.getInstance().getLabConfigurator().getSVNrepoClass(), projectName });
            }
            else
            {
                // create all the folders
                createFolderStructure(project);
            }

            // Create class model
            IFesaClassManagement classManager = FesaPluginConfigurator.getDefault().getFesaConfigurator().getClassManagement();
            // generate the model
            fesaClass = classManager.createNewClassModel(getTemplate(), fesaVersion, projectName, 0, 1, 0);
            // open the model in the editor
            FesaPluginUtils.openFESAClassFileInEditor(project, fesaClass);
            // Refreshes the project folder on disk after the model has been created and opened.
            FesaPluginUtils.refreshDirectory(project.getLocation().toFile());
            return true;
        }
        catch (RuntimeException e)
        {
            // Each of the three handlers logs, shows the message and falls through to return
            // false, so the wizard is not closed.
            LOGGER.error(e.getMessage(), e);
            FesaPluginUtils.showError(e.getMessage());
        }

        catch (TransformerFactoryConfigurationError e)
        {
            LOGGER.error(e.getMessage(), e);
            FesaPluginUtils.showError(e.getMessage());
        }
        catch (FesaException e)
        {
            LOGGER.error(e.getMessage(), e);
            FesaPluginUtils.showError(e.getMessage());
        }
        // Reached only after one of the caught exceptions.
        return false;
    }

    /**
     * Create the whole folder structure
     * @throws FesaException
     */
    private void createFolderStructure(IProject project) throws FesaException
    {
	// The builder receives the workspace root directory and the project name, not the project's
	// own location, so the folders land under root/name.
	LOGGER.debug("Creating FESA class folder structure for " + project.getName());
	FolderStructureBuilderUtils folderBuilder = ServiceLocator.getService(FolderStructureBuilderUtils.class);
	folderBuilder.createClassStructure(ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile(), project.getName());
	LOGGER.debug("Folder structure created for new FESA class " + project.getName());
	// The folders are created on disk outside the workspace API, so the refresh is what makes them
	// visible in Eclipse.
	FesaPluginUtils.refreshDirectory(project.getLocation().toFile());
       
    }

    // GETTERS / SETTERS

    public FesaSelectionTemplateWizardPage getTemplatePage()
    {
        return this.templatePage;
    }

    /**
     * A value set through setClassName wins; otherwise the name page is read on each call.
     */
    public String getProjectName()
    {
        if (this.projectName == null)
            return this.namePage.getText();
        else
            return this.projectName;
    }

    public void setClassName(String className)
    {
        this.projectName = className;
    }

    public FesaClass getFesaClass()
    {
        return fesaClass;
    }

    /**
     * Null until performFinish creates the project; in the share branch it is null again between
     * removal and a successful import.
     */
    public IProject getProject()
    {
        return this.project;
    }

    public void setProject(IProject project)
    {
        this.project = project;
    }

    /**
     * A template set through setTemplate wins over the one selected on the template page.
     */
    public FesaClassTemplate getTemplate()
    {
        if (this.template == null)
            return templatePage.getTemplate();
        else
            return this.template;
    }

    public void setTemplate(FesaClassTemplate template)
    {
        this.template = template;
    }

    /**
     * Null until performFinish or setFesaVersion sets it, so before that the version page is read
     * live.
     */
    public String getFesaVersion()
    {
        if (fesaVersion == null)
            return fesaVersionPage.getCurrentFesaVersion();
        else
            return fesaVersion;
    }

    public void setFesaVersion(String fesaVersion)
    {
        this.fesaVersion = fesaVersion;
    }

}
