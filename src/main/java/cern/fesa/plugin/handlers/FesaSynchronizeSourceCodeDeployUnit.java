/*
 * Brings a deploy unit's generated source, folder layout and instantiation schema in line with its
 * design, then runs make clean for each configured CPU. Source generation runs as a scheduled job,
 * while the structure, schema and clean steps follow at once on the calling thread without waiting
 * for it. Work happens only for documents the base handler marks valid; others are just logged.
 */
package cern.fesa.plugin.handlers;

import cern.fesa.controllayer.FesaConfigurator;
import cern.fesa.controllayer.FesaConstants;
import cern.fesa.controllayer.FesaUtils;
import cern.fesa.controllayer.IFesaInstantiationManagement;
import cern.fesa.controllayer.utils.FolderStructureBuilderUtils;
import cern.fesa.model.FesaDeployUnit;
import cern.fesa.model.FesaException;
import cern.fesa.plugin.job.FesaGenerateDeployUnitSourceJob;
import cern.fesa.plugin.utils.FesaPluginUtils;
import cern.fesa.plugin.utils.GlobalPathSearchUtils;
import cern.fesa.utils.ServiceLocator;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;

/**
 * <code>FesaSynchronizeSourceCodeDeployUnit</code> synchronizes the source code
 * from the design to reflect the changes on structure
 */
public class FesaSynchronizeSourceCodeDeployUnit extends FesaBaseHandler {

    private static final Logger LOGGER = Logger.getLogger(FesaSynchronizeSourceCodeDeployUnit.class);

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands
     * .ExecutionEvent)
     */
    @Override
    public Object execute(final ExecutionEvent event) throws ExecutionException {
        super.execute(event);
        if (valid) {
            FesaDeployUnit fesaDeployment = null;
            if (currentEditor != null) {
                // The editor's working model is preferred, so unsaved edits are used; without an
                // editor the loaded document is used.
                fesaDeployment = (FesaDeployUnit) currentEditor.getTmpFesaModel();
            }
            else {
                fesaDeployment = (FesaDeployUnit) fesaDocument;
            }

            // Example: a deploy unit folder /ws/DU gives /ws/DU/<source directory>; its parent
            // /ws/DU is the target of the schema update and the clean, and /ws is passed to the
            // structure builder.
            File srcFolder = new File(GlobalPathSearchUtils.getDeployUnitFolder(ResourcesPlugin.getWorkspace().getRoot()
                    .getFileForLocation(new Path(fesaDocumentPath)))
                    + File.separator + FesaConstants.FESA_SRC_DIRECTORY);

            FesaGenerateDeployUnitSourceJob job = new FesaGenerateDeployUnitSourceJob(fesaDeployment, srcFolder);
            job.schedule();

            // generate also folder structure
            FolderStructureBuilderUtils folderBuilder = ServiceLocator.getService(FolderStructureBuilderUtils.class);
            folderBuilder.createDeployUnitStructure(srcFolder.getParentFile().getParentFile(), fesaDeployment.getDeployUnitName());

            // A schema failure is only logged, so the clean still runs.
            try {
                IFesaInstantiationManagement management = FesaConfigurator.getInstance().getInstantiationManagement();
                // update also the schema
                management.updateInstantiationDeployUnitSchema(fesaDeployment, srcFolder.getParentFile());
            }
            catch (FesaException e) {
                LOGGER.error(e.getMessage());
            }

            // make clean
            try {
                // Each CPU is cleaned in turn; the first failure stops the remaining CPUs and
                // skips the refresh.
                String[] cpus = FesaConfigurator.getInstance().getLabConfigurator().getCpus();
                for (String cpu : cpus) {
                    LOGGER.info(srcFolder.getParentFile().getName() + ": make clean CPU=" + cpu);
                    FesaUtils.makeClean(srcFolder.getParentFile(), cpu);
                }
                FesaPluginUtils.refreshDirectory(srcFolder.getParentFile());

            }
            catch (RuntimeException | IOException | InterruptedException | FesaException e) {
                LOGGER.error(e.getMessage());
            }
        }
        else {
            LOGGER.error("Operation possible on valid documents only.");
        }

        return null;
    }
}
