/*
 * Creates a FEC structure for a deploy unit whose file is selected in the workbench. init loads
 * the selected file into a FesaDeployUnit and records in valid whether it loaded without errors.
 * addPages reads the file that init stored, so init must run first. performFinish builds the FEC
 * folder inside the deploy unit's test folder, refreshes the Eclipse project, prints the new path
 * to the FESA console, then generates deployment code into the test folder's parent.
 */
package cern.fesa.plugin.wizard.New;

import cern.fesa.controllayer.FesaConfigurator;
import cern.fesa.controllayer.FesaUtils;
import cern.fesa.controllayer.IFesaDeployUnitManagement;
import cern.fesa.controllayer.IFesaInstantiationManagement;
import cern.fesa.model.FesaDeployUnit;
import cern.fesa.model.FesaException;
import cern.fesa.plugin.core.FesaPluginConfigurator;
import cern.fesa.plugin.core.FesaPluginConstants;
import cern.fesa.plugin.pages.FesaGetFECNameWizardPage;
import cern.fesa.plugin.pages.FesaNoWizardPage;
import cern.fesa.plugin.utils.FesaPluginUtils;
import cern.fesa.plugin.utils.GlobalPathSearchUtils;
import cern.fesa.plugin.view.FesaConsoleView;

import java.io.File;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.w3c.dom.Document;

/**
 * Wizard to create a FEC out of an existing deploy unit
 */
public class FesaAddFECWizard extends Wizard implements INewWizard {
   private static final Logger LOGGER = Logger.getLogger(FesaAddFECWizard.class);

   // Informations
   private FesaDeployUnit fesaDeployUnit;
   /**
    * Set by init from the selected file; performFinish creates the FEC under it and passes its
    * parent to deployment code generation.
    */
   private File testFolder = null;
   private File file;

   // Pages
   private FesaGetFECNameWizardPage textPage;

   public static String ID = "cern.fesa.plugin.wizards.addFEC";

   private String fecName = null;
   /**
    * True only after init parsed the selected file and setXmlContent reported no errors; canFinish
    * depends on it.
    */
   public boolean valid = false;

   public void addPages() {

      // file stays null when the selection was not an IFile, so only the placeholder page is shown
      // and textPage stays null, which keeps canFinish false.
      if (file == null) {
         // if there is no file than FesaDeployUnit is not instantiated and the
         // wizard won't work
         addPage(new FesaNoWizardPage(FesaPluginConstants.CLASS_NOT_SELECTED));
      } else {

         textPage = new FesaGetFECNameWizardPage();
         textPage.setTitle(FesaPluginConfigurator.getMessage(FesaPluginConstants.NEW_FEC_TITLE));
         textPage.setDescription(FesaPluginConfigurator.getMessage(FesaPluginConstants.NEW_FEC_DESCRIPTION));

         // Adding file + FesaDeployUnit instance to the page for future validation
         textPage.file = file;
         // The page gets the same file and deploy unit so it can check the entered name against
         // them.
         textPage.fesaDeployUnit = fesaDeployUnit;

         addPage(textPage);
      }

   }

   public void init(IWorkbench workbench, IStructuredSelection currentSelection) {
      if (currentSelection != null && currentSelection.getFirstElement() instanceof IFile) {
         try {
            // Assigned before parsing, so file is non-null even if parsing fails; the text page is
            // then shown, but valid stays false and Finish stays disabled.
            file = ((IFile) currentSelection.getFirstElement()).getLocation().toFile();

            Document doc = FesaUtils.extractDOM(this.file);
            fesaDeployUnit = new FesaDeployUnit();
            // A non-empty result from setXmlContent means the document has errors; throwing routes
            // it to the error dialog below.
            if (!fesaDeployUnit.setXmlContent(doc).isEmpty()) {
               valid = false;
               throw new FesaException(FesaException.FESA_DOCUMENT_CONTAIN_ERRORS);
            }

            valid = true;
         } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            FesaPluginUtils.showError(e.getMessage());
         }
         // Ensure test folder existence
         testFolder = new File(GlobalPathSearchUtils.getDeployUnitTestFolderAbsolute(this.file));
         // Runs whether or not parsing succeeded, as long as the selection was a file; mkdir
         // creates only the last directory of the path.
         if (!(testFolder.exists())) {
            testFolder.mkdir();
         }
      }
   }

   public boolean canFinish() {
      // The null check covers the placeholder-page case, where textPage was never created.
      return (textPage != null && textPage.isPageComplete() && valid);
   }

   public boolean performFinish() {
      try {
         String fec = getFecName();
         IFesaInstantiationManagement instantiationManagement =
               FesaPluginConfigurator.getDefault().getFesaConfigurator().getInstantiationManagement();
         // The returned directory is used both to find the Eclipse folder to refresh and for the
         // console message.
         File fecDirectory = instantiationManagement.createFecStructure(fec, testFolder, fesaDeployUnit);

         IFolder fecInternalFolder = FesaPluginUtils.transformFolder(fecDirectory);

         // transformFolder may return null, in which case the refresh is skipped.
         if (fecInternalFolder != null) {
            fecInternalFolder.getProject().refreshLocal(IResource.DEPTH_INFINITE, null);
         }

         FesaConsoleView.getDefault().println(
               FesaPluginConfigurator.getMessage(FesaPluginConstants.FEC_CREATED) + ": " + fecDirectory.getPath());
         /*
          * Now we just need to generate the deployment code for the deploy unit
          * based on the earlier created FEC structure.
          */
         IFesaDeployUnitManagement fesaDeployUnitManagement = FesaConfigurator.getInstance().getDeployUnitManagement();
         fesaDeployUnitManagement.generateDeploymentCode(fesaDeployUnit, testFolder.getParentFile());
         LOGGER.info("generateDeploymentCode");
         return true;
      } catch (FesaException e) {
         LOGGER.error(e.getMessage(), e);
         FesaPluginUtils.showError(e.getMessage());
      } catch (RuntimeException e) {
         // For runtime and core failures the user sees the message of a new default FesaException,
         // while the log keeps the real cause.
         FesaException fe = new FesaException();
         LOGGER.error(e.getMessage(), e);
         FesaPluginUtils.showError(fe.getMessage());
      } catch (CoreException e) {
         FesaException fe = new FesaException();
         LOGGER.error(e.getMessage(), e);
         FesaPluginUtils.showError(fe.getMessage());
      }
      return false;
   }

   public FesaDeployUnit getFesaDeployUnit() {
      return fesaDeployUnit;
   }

   public void setFesaDeployUnit(FesaDeployUnit fesaDeployUnit) {
      this.fesaDeployUnit = fesaDeployUnit;
   }

   public File getFile() {
      return file;
   }

   public void setFile(File file) {
      this.file = file;
   }

   public String getFecName() {
      // Falls back to the text page's current value unless setFecName supplied a name.
      if (fecName == null) {
         return textPage.getText();
      }
      return fecName;
   }

   public void setFecName(String fecName) {
      this.fecName = fecName;
   }
}
