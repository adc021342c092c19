/*
 * Base handler for export wizards: execute runs the parent handler, checks any loaded document
 * against its file on disk, and only then opens the wizard whose id a subclass sets in its
 * constructor.
 */
package cern.fesa.plugin.handlers.export;

import cern.fesa.controllayer.FesaUtils;
import cern.fesa.plugin.handlers.FesaBaseHandler;
import cern.fesa.plugin.utils.FesaPluginUtils;
import cern.fesa.plugin.wizard.export.FesaExportWizard;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;
import org.w3c.dom.Document;

public abstract class FesaExportWizardBaseHandler extends FesaBaseHandler {
	
	private static final Logger LOGGER = Logger.getLogger(FesaExportWizardBaseHandler.class);
	/**
	 * Set by each subclass constructor; openWizard looks the wizard up by this value.
	 */
	protected String id;

	/**
	 * Returns true (proceed) when there is no document, when setXmlContent on the reloaded DOM
	 * returns an empty result, or when reading throws; only a non-empty result blocks the wizard.
	 */
	protected boolean validate() {
		try {
			if (fesaDocument == null) {
				return true;
			}

			Document doc = FesaUtils.extractDOM(fesaFile.getLocation().toFile());

			if (fesaDocument.setXmlContent(doc).isEmpty()) {
				return true;
			}

			return false;
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		return true;
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// Runs first because validate and the wizard setup both read the inherited fesaDocument
		// and fesaFile fields.
		super.execute(event);
		try {

			if (validate()) {
				IWorkbenchWizard wizard = FesaPluginUtils.openWizard(id);

				wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(fesaFile));
				if (fesaDocument != null) {
					((FesaExportWizard) wizard).setFesaDocument(fesaDocument);
				}

				WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getDisplay().getActiveShell(), wizard);
				dialog.open();
			}
		} catch (CoreException | RuntimeException e) {
			LOGGER.error(e.getMessage(), e);
			FesaPluginUtils.showError(e.getMessage());
		}
		return null;

	}
}
