/*
 * Command handler that generates bean code for the class document open in the active editor. It
 * finds the class directory from the editor's file and derives a source directory and an output
 * directory under it. It then hands the editor's model to the class management service from the
 * configurator. Finally it refreshes the project so that files written to disk show up in the
 * workspace.
 */
package cern.fesa.plugin.handlers;

import cern.fesa.controllayer.FesaConfigurator;
import cern.fesa.controllayer.FesaConstants;
import cern.fesa.controllayer.FesaUtils;
import cern.fesa.controllayer.IFesaClassManagement;
import cern.fesa.model.FesaClass;
import cern.fesa.model.FesaException;

import java.io.File;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.IFileEditorInput;

public class FesaGenerateBeans extends FesaBaseHandler {

	private static final Logger LOGGER = Logger.getLogger(FesaGenerateBeans.class);

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		super.execute(event);
		try {
			FesaClass fesaClass = (FesaClass) currentEditor.getTmpFesaModel();
			LOGGER.info("Generating FESA bean for " + fesaClass.getName());
			IFileEditorInput fileEditorInput = (IFileEditorInput) currentEditor.getEditorInput();
			IProject project = fileEditorInput.getFile().getProject();
			// Both directories hang off the class directory: the source directory directly, and
			// the output as the bean directory inside the generated directory.
			File classFolder = FesaUtils.getClassDirectory(fileEditorInput.getFile().getLocation().toFile());
			File srcDirectory = new File(classFolder.getAbsolutePath() + File.separator + FesaConstants.FESA_SRC_DIRECTORY);
			File outputDirectory = new File(classFolder.getAbsolutePath() + File.separator
					+ FesaConstants.FESA_GENERATED_DIRECTORY + File.separator + FesaConstants.FESA_BEAN_DIRECTORY);
			// mkdir creates only the last path level, so this step needs the generated directory
			// to exist already.
			if (!outputDirectory.exists()) {
				outputDirectory.mkdir();
			}
			IFesaClassManagement management = FesaConfigurator.getInstance().getClassManagement();
			management.generateTestClient(srcDirectory, fesaClass, outputDirectory);
			// An infinite-depth refresh lets the workspace see the files the service wrote
			// straight to disk.
			project.refreshLocal(IProject.DEPTH_INFINITE, null);
		} catch (FesaException e) {
			LOGGER.error(e.getMessage());
		} catch (CoreException e) {
			LOGGER.error(e.getMessage());
		}
		return null;
	}

}
