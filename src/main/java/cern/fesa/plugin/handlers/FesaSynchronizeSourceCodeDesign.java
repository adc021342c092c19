/*
 * Brings a class's source, folder structure and instantiation schema in line with its design, then
 * runs make clean per configured CPU and refreshes the class directory. Code generation is a
 * scheduled job that the later steps do not wait for. The steps run in order inside one try block,
 * so any failure stops the rest and is logged and shown in an error dialog. Invalid documents are
 * only logged.
 */
package cern.fesa.plugin.handlers;

import cern.fesa.controllayer.FesaConfigurator;
import cern.fesa.controllayer.FesaUtils;
import cern.fesa.controllayer.IFesaInstantiationManagement;
import cern.fesa.controllayer.utils.FolderStructureBuilderUtils;
import cern.fesa.model.FesaClass;
import cern.fesa.model.FesaException;
import cern.fesa.plugin.job.FesaSynchronizeClassCodeJob;
import cern.fesa.plugin.utils.FesaPluginUtils;
import cern.fesa.plugin.utils.GlobalPathSearchUtils;
import cern.fesa.utils.ServiceLocator;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;

/**
 * <code>FesaSynchronizeSourceCodeDesign</code> synchronizes the source code of
 * a class from its design
 */
public class FesaSynchronizeSourceCodeDesign extends FesaBaseHandler {

    private static final Logger LOGGER = Logger.getLogger(FesaSynchronizeSourceCodeDesign.class);
    /**
     * Set on each run from the design file's project and used only to label the clean log lines.
     */
    private IProject project;
    /**
     * Source directory resolved on each run and kept in this field between calls.
     */
    private File src = null;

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
            try {
                FesaClass fesaClass = null;
                if (currentEditor != null) {
                    // Unsaved editor state wins over the loaded document when an editor is open.
                    fesaClass = (FesaClass) currentEditor.getTmpFesaModel();
                }
                else {
                    fesaClass = (FesaClass) fesaDocument;
                }

                File classDirectory = GlobalPathSearchUtils.getClassFolderFromClassDoc(ResourcesPlugin.getWorkspace().getRoot()
                        .getFileForLocation(new Path(fesaDocumentPath)));

                // also generate the folder structure
                FolderStructureBuilderUtils folderBuilder = ServiceLocator.getService(FolderStructureBuilderUtils.class);
                // The structure is built in the class directory's parent, keyed by the class name.
                folderBuilder.createClassStructure(classDirectory.getParentFile(), fesaClass.getName());

                project = fesaFile.getProject();
                src = FesaUtils.getSourceDirectory(classDirectory.getParentFile(), fesaClass);

                if (src != null && src.list().length >= 2) {
                    // for the moment nothing
                }
                FesaSynchronizeClassCodeJob job = new FesaSynchronizeClassCodeJob(fesaClass, classDirectory);
                job.schedule();

                IFesaInstantiationManagement management = FesaConfigurator.getInstance().getInstantiationManagement();
                // update also the schema
                management.updateInstantiationClassSchema(fesaClass, classDirectory);

                // make clean
                String[] cpus = FesaConfigurator.getInstance().getLabConfigurator().getCpus();
                // The first CPU whose clean fails ends the loop and skips the refresh.
                for (String cpu : cpus) {
                    LOGGER.info(project.getName() + ": make clean CPU=" + cpu);
                    FesaUtils.makeClean(classDirectory, cpu);
                }
                FesaPluginUtils.refreshDirectory(classDirectory);

            }
            catch (RuntimeException | IOException | InterruptedException | FesaException e) {
                LOGGER.error(e.getMessage(), e);
                FesaPluginUtils.showError(e.getMessage());
            }
        }
        else {
            LOGGER.error("Operation possible on valid documents only.");
        }
        return null;
    }
}
