/*
 * Regenerates code for the design file selected in a workspace view: selectionChanged records the
 * first selected FesaFile, and run later reads it, so a selection must arrive before run does
 * anything. run parses the file into a FesaClass or FesaDeployUnit model and schedules a
 * background generation job for it. It then builds the matching folder structure and updates the
 * instantiation schema. Finally it runs make clean once per configured CPU and refreshes the
 * affected directory. Both methods share the fesaFile and fesaDocument fields, and fesaDocument is
 * replaced on each run whose extension matches.
 */
package cern.fesa.plugin.view.workspace.actiondelegates;

import cern.fesa.controllayer.FesaConfigurator;
import cern.fesa.controllayer.FesaConstants;
import cern.fesa.controllayer.FesaUtils;
import cern.fesa.controllayer.IFesaInstantiationManagement;
import cern.fesa.controllayer.utils.FolderStructureBuilderUtils;
import cern.fesa.model.FesaClass;
import cern.fesa.model.FesaDeployUnit;
import cern.fesa.model.FesaException;
import cern.fesa.model.FesaModel;
import cern.fesa.plugin.job.FesaGenerateDeployUnitSourceJob;
import cern.fesa.plugin.job.FesaSynchronizeClassCodeJob;
import cern.fesa.plugin.utils.FesaPluginUtils;
import cern.fesa.plugin.utils.GlobalPathSearchUtils;
import cern.fesa.plugin.view.workspace.model.FesaFile;
import cern.fesa.utils.ServiceLocator;

import java.io.File;
import java.io.IOException;

import javax.xml.transform.TransformerException;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * This class is associated with the action that allows to regenerate the code of the Fesa Class.
 * 
 */
public class SynchronizeCodeaction implements IViewActionDelegate {

    /** Logger. */
    private static final Logger LOGGER = Logger.getLogger(SynchronizeCodeaction.class);

    /**
     * The file associated to a "Synchronize code" action.
     */
    FesaFile fesaFile = null;

    /** The Fesa document. */
    protected FesaModel fesaDocument = null;

    /**
     * {@inheritDoc}
     */
    public void run(IAction action) {
        // fesaFile stays null until selectionChanged has stored a selected element, so run does
        // nothing before that.
        if (fesaFile != null) {
            // Extensions are matched with contains, not equality, and tested in order class,
            // deploy unit, instantiation, so the first match decides the model type.
            if (fesaFile.extension().contains(FesaConstants.CLASS_EXTENSION)) {
                fesaDocument = new FesaClass();
            } else {
                if (fesaFile.extension().contains(FesaConstants.DEPLOY_EXTENSION)) {
                    fesaDocument = new FesaDeployUnit();
                } else {
                    if (fesaFile.extension().contains(FesaConstants.INSTANTIATE_EXTENSION)) {
                        // We cannot generate anything from an instantiation design file.
                        return;
                    }
                }
            }

            try {
                IFile file = fesaFile.getFileHandle();
                if (file != null) {
                    // When extractDOM returns null, flushContent is skipped and the freshly
                    // constructed model is used without content.
                    Document doc = FesaPluginUtils.extractDOM(file);
                    if (doc != null) {
                        fesaDocument.flushContent(doc);
                    }

                    if (fesaDocument != null) {
                        if (fesaDocument instanceof FesaClass) {
                            File classDirectory = null;
                            try {
                                // The class directory is derived from the file's absolute
                                // filesystem location. A failure is logged, shown to the user and
                                // ends run before any folder, job or schema work.
                                classDirectory = FesaUtils.getClassDirectory(file.getLocation().toFile());
                            } catch (FesaException e) {
                                LOGGER.error(e.getMessage(), e);
                                FesaPluginUtils.showError(e.getMessage());
                                return;
                            }

                            // create the folder structure for the class
                            FolderStructureBuilderUtils folderBuilder = ServiceLocator
                                    .getService(FolderStructureBuilderUtils.class);
                            // The structure is built in the parent of the class directory, under
                            // the project's name.
                            folderBuilder.createClassStructure(classDirectory.getParentFile(),
                                    fesaFile.projectName());
                            FesaSynchronizeClassCodeJob job = new FesaSynchronizeClassCodeJob((FesaClass) fesaDocument,
                                    classDirectory);

                            // schedule returns at once, so the schema update and make clean below
                            // run while generation may still be in progress.
                            job.schedule();
                            
                            IFesaInstantiationManagement management = FesaConfigurator.getInstance()
                                    .getInstantiationManagement();
                            // The instantiation schema for this class is refreshed from the same
                            // model and directory passed to the job.
                            management.updateInstantiationClassSchema((FesaClass) fesaDocument, classDirectory);

                            try {
                                // make clean runs once per configured CPU; if one call throws, the
                                // remaining CPUs and the refresh are skipped because they share
                                // this try block.
                                String cpus[] = FesaConfigurator.getInstance().getLabConfigurator().getCpus();
                                for (String cpu : cpus) {
                                    LOGGER.info(classDirectory.getName() + ": make clean CPU=" + cpu);
                                    FesaUtils.makeClean(classDirectory, cpu);
                                }
                                // The directory is refreshed so the workspace sees the files that
                                // make clean changed.
                                FesaPluginUtils.refreshDirectory(classDirectory);
                            } catch (RuntimeException | IOException | InterruptedException | FesaException exc) {
                                LOGGER.error(exc.getMessage());
                            }
                        } else if (fesaDocument instanceof FesaDeployUnit) {
                            // generate the DU source again
                            // compute the /src folder of the /project/deploy-units/deployUnitName - /project/deploy-units/<deployUnitName>/src

                            File srcFolder = new File(GlobalPathSearchUtils.getDeployUnitFolder(file).getAbsolutePath()
                                    + File.separator + FesaConstants.FESA_SRC_DIRECTORY);
                            // For example, with a deploy-unit folder /p/deploy-units/du, srcFolder
                            // is /p/deploy-units/du/ followed by the source-directory constant.
                            // The job regenerates the source into that folder.
                            FesaGenerateDeployUnitSourceJob job = new FesaGenerateDeployUnitSourceJob(
                                    (FesaDeployUnit) fesaDocument, srcFolder);

                            job.schedule();

                            FolderStructureBuilderUtils folderBuilder = ServiceLocator
                                    .getService(FolderStructureBuilderUtils.class);
                            // srcFolder.getParentFile().getParentFile() climbs from the src folder
                            // to /p/deploy-units in the example, and the structure is created
                            // there under the deploy unit's name.
                            folderBuilder.createDeployUnitStructure(srcFolder.getParentFile().getParentFile(),
                                    ((FesaDeployUnit) fesaDocument).getDeployUnitName());

                            try {
                                IFesaInstantiationManagement management = FesaConfigurator.getInstance()
                                        .getInstantiationManagement();
                                // The schema is updated against the deploy-unit folder, the parent
                                // of srcFolder.
                                management.updateInstantiationDeployUnitSchema((FesaDeployUnit) fesaDocument,
                                        srcFolder.getParentFile());
                            } catch (FesaException e) {
                                LOGGER.error(e.getMessage(), e);
                                // A failed schema update is reported but does not stop the make
                                // clean step below.
                                FesaPluginUtils.showError(e.getMessage());
                            }

                            try {
                                String cpus[] = FesaConfigurator.getInstance().getLabConfigurator().getCpus();
                                for (String cpu : cpus) {
                                    LOGGER.info(srcFolder.getParentFile().getName() + ": make clean CPU=" + cpu);
                                    // make clean runs in the deploy-unit folder itself, once per
                                    // CPU.
                                    FesaUtils.makeClean(srcFolder.getParentFile(), cpu);
                                }
                                FesaPluginUtils.refreshDirectory(srcFolder.getParentFile());
                            } catch (RuntimeException | IOException | InterruptedException | FesaException exc) {
                                LOGGER.error(exc.getMessage());
                            }
                        }
                    }
                }
            } catch (FesaException e) {
                // Only FesaException is shown to the user; parse, IO and transform failures below
                // are just logged.
                LOGGER.error(e.getMessage(), e);
                FesaPluginUtils.showError(e.getMessage());
            } catch (SAXException e) {
                LOGGER.error(e.getMessage(), e);
            } catch (IOException e) {
                LOGGER.error(e.getMessage(), e);
            } catch (TransformerException e) {
                LOGGER.error(e.getMessage(), e);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public void selectionChanged(IAction action, ISelection selection) {
        // An empty selection leaves the previously stored file in place, so run still acts on it.
        if (!selection.isEmpty()) {
            if (selection instanceof IStructuredSelection) {

                Object first = ((IStructuredSelection) selection).getFirstElement();
                // The cast requires the first selected element to be a FesaFile; any other element
                // type throws ClassCastException here.
                this.fesaFile = (FesaFile) first;
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public void init(IViewPart view) {
        // Do nothing here.
    }
}
