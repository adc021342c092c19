package cern.fesa.plugin.wizard.New;

import cern.fesa.controllayer.FesaConfigurator;
import cern.fesa.controllayer.FesaConstants;
import cern.fesa.controllayer.FesaUtils;
import cern.fesa.controllayer.IFesaDeployUnitManagement;
import cern.fesa.controllayer.utils.FolderStructureBuilderUtils;
import cern.fesa.model.FesaClass;
import cern.fesa.model.FesaDeployUnit;
import cern.fesa.model.FesaException;
import cern.fesa.plugin.core.FesaPluginConfigurator;
import cern.fesa.plugin.core.FesaPluginConstants;
import cern.fesa.plugin.core.FesaPluginException;
import cern.fesa.plugin.pages.FesaGetTextWizardPage;
import cern.fesa.plugin.pages.FesaRepositorySettingsWizardPage;
import cern.fesa.plugin.pages.FesaVersionSelectionWizardPage;
import cern.fesa.plugin.utils.CDTProjectUtils;
import cern.fesa.plugin.utils.FesaPluginUtils;
import cern.fesa.repository.IFesaRepositoryManagement;
import cern.fesa.utils.ServiceLocator;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.transform.TransformerException;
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
 * FESA Wizard that creates a new FESA deploy unit.
 * 
 * The wizard initially creates a CDT project and sets the project as a FESA
 * deploy-unit project. Then it asks the user whether the project should be
 * automatically shared into the Deploy Units SVN repository. If the user
 * decides to share the project into SVN, the plugin checks out the project from
 * SVN.
 * 
 * Once this ends, the plugin opens the default XML deploy file into the
 * editor. The user is then free to add the different equipments, versions, etc.
 */
public class FesaAddDeployUnitWizard extends Wizard implements INewWizard {
   private static final Logger LOGGER = Logger.getLogger(FesaAddDeployUnitWizard.class);

   // Informations
   private FesaClass fesaClass = null;
   private File file;
   private File fesaDeployFile = null;

   // Pages
   private FesaGetTextWizardPage textPage;
   private FesaVersionSelectionWizardPage fesaVersionPage;
   private FesaRepositorySettingsWizardPage fesaRepositoryPage;

   public static String ID = "cern.fesa.plugin.wizards.addDeployUnit";

   private String deployUnitName = null;
   private IProject project;

   public void addPages() {
      textPage = new FesaGetTextWizardPage();
      textPage.setTitle(FesaPluginConfigurator.getMessage(FesaPluginConstants.NEW_DEPLOY_UNIT_TITLE));
      textPage.setDescription(FesaPluginConfigurator.getMessage(FesaPluginConstants.NEW_DEPLOY_UNIT_DESCRIPTION));
      addPage(textPage);

      fesaVersionPage = new FesaVersionSelectionWizardPage();
      addPage(fesaVersionPage);

      fesaRepositoryPage = new FesaRepositorySettingsWizardPage();
      addPage(fesaRepositoryPage);
   }

   /**
    * Runs whenever the wizard re-evaluates its buttons. As a side effect it caches the typed name
    * in deployUnitName, so a value from setDeployUnitName is overwritten here. The length limit is
    * checked before the pattern, so only one name error is shown at a time.
    */
   public boolean canFinish() {
      Pattern pattern = Pattern.compile(FesaPluginConstants.FESA_DEPLOY_NAME_PATTERN);

      // Stores the name in the field, not a local, so performFinish and createFolderStructure use
      // the same name that was validated here.
      deployUnitName = textPage.getText();

      boolean result = true;
      // deploy unit name not longer than the maximum FESA class name length
      if (deployUnitName.length() > FesaPluginConstants.FESA_CLASS_NAME_MAXLENGTH) {
         result = false;
         FesaPluginException e = new FesaPluginException(FesaPluginException.FESA_CLASS_NAME_LENGTH_INCORRECT);
         textPage.setErrorMessage(e.getMessage());
      } else {
         // check if the name of the deploy unit project is well formatted
         Matcher matcher = pattern.matcher(deployUnitName);
         result = matcher.matches();
         if (!result) {
            FesaPluginException e = new FesaPluginException(FesaPluginException.FESA_DEPLOYUNIT_NAME_INCORRECT);
            textPage.setErrorMessage(e.getMessage());
         } else {
            textPage.setErrorMessage(null);
         }
      }

      String[] listFesaVersion = fesaVersionPage.getListFesaVersion();

      // check if a fesaVersion is specified
      if (!Arrays.asList(listFesaVersion).contains(fesaVersionPage.getCurrentFesaVersion())) {
         result = false;
         FesaPluginException e = new FesaPluginException(FesaPluginException.FESA_VERSION_NOT_SPECIFIED);
         fesaVersionPage.setErrorMessage(e.getMessage());
      }

      // check if the project is already in the workspace or the repository
      if (result && !FesaPluginUtils.checkProjectsInWorkspace(deployUnitName)
            && !FesaPluginUtils.checkProjectInRepository(deployUnitName, FesaPluginConstants.FESA_DEPLOYPROJECT_NATURE_ID)) {
         return true;
      } else {
         return false;
      }
   }

   public void init(IWorkbench workbench, IStructuredSelection currentSelection) {
   }

   /**
    * Each time the user leaves the text page, the repository page is given the current name. The
    * flag is set to false for this wizard.
    */
   @Override
   public IWizardPage getNextPage(IWizardPage page) {
      // pass the name entered on the text page on to the repository page
      if (page == textPage) {
         fesaRepositoryPage.setProjectName(textPage.getText());
         fesaRepositoryPage.setFESAClass(false);
      }
      return super.getNextPage(page);

   }

   public boolean performFinish() {
      try {
         // Takes the name cached by canFinish, or falls back to the text page. This local hides
         // the field of the same name.
         String deployUnitName = getDeployUnitName();

         String fesaVersion = fesaVersionPage.getCurrentFesaVersion();
         boolean share = fesaRepositoryPage.getShareProjectAutomatically();

         // Creates the project
         project =
               CDTProjectUtils.createCDTFesaProject(deployUnitName, FesaPluginConstants.FESA_DEPLOYPROJECT_NATURE_ID, fesaVersion);

         // Create base deploy-unit structure
         LOGGER.debug("Creating FESA deploy-unit folder structure...");
         FolderStructureBuilderUtils folderBuilder = ServiceLocator.getService(FolderStructureBuilderUtils.class);
         // The base structure is built under the workspace root location plus the deploy unit
         // name, so it is expected to match the folder of the project created above.
         folderBuilder.createBaseDeployUnitStructure(ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile(),
               deployUnitName);
         LOGGER.debug("Source folder created for new FESA deploy-unit " + deployUnitName);

         IFesaDeployUnitManagement deployUnitManagement =
               FesaPluginConfigurator.getDefault().getFesaConfigurator().getDeployUnitManagement();

         FesaDeployUnit deployUnit = deployUnitManagement.createDeployment(fesaVersion);
         deployUnit.setDeployUnitName(deployUnitName);

         // Setup FESA XML file
         // Should be put in /DeployUnit/src
         File srcDirectory = new File(project.getLocation().toFile(), FesaConstants.FESA_SRC_DIRECTORY);
         if (!srcDirectory.exists()) {
            srcDirectory.mkdir();
         }

         // For example, the name "MyDU" gives src/MyDU followed by DEPLOY_EXTENSION.
         fesaDeployFile = new File(srcDirectory + File.separator + deployUnitName + FesaConstants.DEPLOY_EXTENSION);

         FesaUtils.writeXMLDocument(deployUnit.getXmlContent(), fesaDeployFile);

         if (project != null) {
            // Want to have the latest informations
            FesaPluginUtils.refreshDirectory(project.getLocation().toFile());
         }

         IFesaRepositoryManagement fesaRepositoryManagement = FesaConfigurator.getInstance().getRepositoryManagement();

         // Order matters here. The project is shared, moved and removed from the workspace, then
         // checked out again. This way the editor works on an SVN working copy.
         if (share) {
            // Shares the project into SVN
            fesaRepositoryManagement.shareProjectIntoRepository(project, FesaConfigurator.getInstance().getLabConfigurator()
                  .getSVNrepoDeployUnit());

            // Move to workspace
            fesaRepositoryManagement.moveProjectInWorkspace(project, FesaConfigurator.getInstance().getLabConfigurator()
                  .getSVNrepoDeployUnit());
            // Remove the project from the workspace
            FesaPluginUtils.removeProjectFromWorkspace(project);
            FesaPluginUtils.refreshWorkspace();

            // Cleared so that from here on project refers only to the re-imported checkout. If the
            // checkout or the import fails, an error is thrown.
            project = null;
            // Checkout the project from SVN
            if (fesaRepositoryManagement.checkoutWorkingCopy(deployUnitName, FesaConfigurator.getInstance()
                  .getLabConfigurator().getSVNrepoDeployUnit())) {
               // The working copy is expected at workspace root/<deployUnitName>, the same place
               // the base structure was created.
               String projectPath = ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString() + File.separator + deployUnitName; 
               project = FesaPluginUtils.importExistingProject(projectPath);
               if (project == null) {
                  throw new FesaException(FesaException.FESA_FILE_NOT_FOUND, new String[] { projectPath });
               }
               FesaPluginUtils.refreshWorkspace();

               // Built after the checkout, so the full structure lands in the working copy. The
               // ignore settings and commit that follow include it.
               createFolderStructure(project);

               // Add the .svn folders into SVN ignore list
               FesaPluginUtils.configureSVNIgnoreSettings(project);

               // Commits changes into SVN with the message
               fesaRepositoryManagement.commitChanges2SVN(project, FesaConfigurator.getInstance().getLabConfigurator()
                     .getSVNrepoDeployUnit(), "Update SVN ignore settings");

               // Update the project to the head revision
               fesaRepositoryManagement.update2HeadRevision(project);

            } else {
               throw new FesaException(FesaException.FESA_REPOSITORY_ERROR, new String[] {
                     FesaConfigurator.getInstance().getLabConfigurator().getSVNrepoDeployUnit(), deployUnitName });
            }

         } else {
            // Without sharing, the full structure is added directly to the freshly created
            // project.
            createFolderStructure(project);
         }

         FesaPluginUtils.openFESADeployUnitFileInEditor(project, deployUnit);

         FesaPluginUtils.refreshDirectory(project.getLocation().toFile());

         return true;
      } catch (FesaException e) {
         LOGGER.error(e.getMessage(), e);
         FesaPluginUtils.showError(e.getMessage());
      } catch (IOException e) {
         LOGGER.error(e.getMessage(), e);
         FesaPluginUtils.showError(e.getMessage());
      } catch (TransformerFactoryConfigurationError e) {
         LOGGER.error(e.getMessage(), e);
         FesaPluginUtils.showError(e.getMessage());
      } catch (TransformerException e) {
         LOGGER.error(e.getMessage(), e);
         FesaPluginUtils.showError(e.getMessage());
      }
      // Reached only after an error has been logged and shown. Returning false keeps the wizard
      // open.
      return false;
   }

   /**
    * Uses the deployUnitName field, not the project name, to locate the folders. The project must
    * be non-null because it is refreshed afterwards.
    */
   private void createFolderStructure(IProject project) throws FesaException {
      LOGGER.debug("Creating FESA deploy-unit folder structure...");
      FolderStructureBuilderUtils folderBuilder = ServiceLocator.getService(FolderStructureBuilderUtils.class);
      folderBuilder.createDeployUnitStructure(ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile(), deployUnitName);
      LOGGER.debug("Folder structure created for new FESA deploy-unit " + deployUnitName);

      FesaPluginUtils.refreshDirectory(project.getLocation().toFile());
   }

   public FesaClass getFesaClass() {
      return fesaClass;
   }

   public void setFesaClass(FesaClass fesaClass) {
      this.fesaClass = fesaClass;
   }

   public File getFile() {
      return file;
   }

   public void setFile(File file) {
      this.file = file;
   }

   /**
    * The text page is used only until a name has been cached by canFinish or set explicitly.
    */
   public String getDeployUnitName() {
      if (deployUnitName == null) {
         return textPage.getText();
      }
      return deployUnitName;
   }

   public void setDeployUnitName(String deployUnitName) {
      this.deployUnitName = deployUnitName;
   }

   public IProject getProject() {
      return project;
   }

   public void setProject(IProject project) {
      this.project = project;
   }
}
