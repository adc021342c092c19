/*
 * Command handler that exports the instantiation document open in the active editor. Once the base
 * handler has resolved the editor, it reads the editor's model and refuses to export when its
 * version is DEV. Otherwise it passes the file on disk and the configured user login to an
 * instantiation DAO and reports success in the console view.
 */
package cern.fesa.plugin.handlers;

import cern.fesa.controllayer.FesaConfigurator;
import cern.fesa.dao.IFesaInstantiationDAO;
import cern.fesa.model.FesaInstantiationClass;
import cern.fesa.plugin.core.FesaPluginConfigurator;
import cern.fesa.plugin.core.FesaPluginConstants;
import cern.fesa.plugin.dao.impl.FesaInstantiationDAOImpl;
import cern.fesa.plugin.utils.FesaPluginUtils;
import cern.fesa.plugin.view.FesaConsoleView;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.ui.IFileEditorInput;

public class FesaExportInstantiation extends FesaBaseHandler {

	private static final Logger LOGGER = Logger.getLogger(FesaExportInstantiation.class);

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		super.execute(event);
		LOGGER.info("Exporting instance...");
		FesaInstantiationClass fesaInstantiation = (FesaInstantiationClass) currentEditor.getTmpFesaModel();
		IFileEditorInput fileEditorInput = (IFileEditorInput) currentEditor.getEditorInput();
		IFile instantiationFile = fileEditorInput.getFile();
		// A DEV version only produces an error dialog with the configured message; nothing is
		// exported.
		if (fesaInstantiation.getFesaVersion().equals("DEV")) {
			FesaPluginUtils.showError(FesaPluginConfigurator.getMessage(FesaPluginConstants.FESA_VERSION_DEV));

		} else {
			try {
				IFesaInstantiationDAO dao = new FesaInstantiationDAOImpl();
				LOGGER.info("Exporting Instantiation:");
				// The DAO receives the plain file at the editor input's location together with the
				// login from the configurator singleton.
				dao.exportFesaInstantiation(instantiationFile.getLocation().toFile(),
						FesaConfigurator.getInstance().getUserLogin());
				FesaConsoleView.getDefault().println(FesaPluginConfigurator.getMessage(FesaPluginConstants.INSTANCE_EXPORTED));

			} catch (Exception e) {
				LOGGER.error(e.getMessage(), e);
				FesaPluginUtils.showError(e.getMessage());
			}
		}

		return null;
	}

}
