/*
 * Common base for handlers that open a wizard: subclasses put the wizard ID in id, and execute
 * checks the document with validate, looks the wizard up by that ID, initializes it with the
 * current file as selection and opens it in a dialog. A static simulation flag, shared by all
 * subclasses, makes the dialog non-blocking and closes it at once.
 */
package cern.fesa.plugin.handlers;

import cern.fesa.controllayer.FesaUtils;
import cern.fesa.plugin.utils.FesaPluginUtils;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;
import org.w3c.dom.Document;

/**
 * <code>FesaWizardBaseHandler</code> Base handler for opening wizards
 */
public abstract class FesaWizardBaseHandler extends FesaBaseHandler {

    private static final Logger LOGGER = Logger.getLogger(FesaWizardBaseHandler.class);

    /**
     * Static, so setting it affects every wizard handler until it is reset.
     */
    private static boolean simulation = false;

    /**
     * Must be set by the subclass constructor before execute runs.
     */
    protected String id;

    /**
     * Returns false only when the XML parses and setXmlContent returns a non-empty result; no
     * document, an empty result or any exception all let the wizard open.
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
        }
        catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            // if something is wrong in validation, allow the operation
            return true;
        }
        return false;
    }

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
        try {
            // When validate returns false the wizard is skipped silently, with no log line or
            // dialog.
            if (validate()) {
                LOGGER.debug("Loading wizard " + id);
                IWorkbenchWizard wizard = FesaPluginUtils.openWizard(id);
                if (wizard != null) {
                    wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(fesaFile));
                    WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getDisplay().getActiveShell(), wizard);
                    if (simulation) {
                        dialog.setBlockOnOpen(false);
                    }
                    dialog.open();
                    // close if simulation is there
                    if (simulation) {
                        dialog.close();
                    }
                }
                else {
                    LOGGER.error("Loading wizard failure");
                }
            }
        }
        catch (CoreException | RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            FesaPluginUtils.showError(e.getMessage());
        }

        return null;
    }

    /**
     * @return the simulation
     */
    public static boolean isSimulation() {
        return simulation;
    }

    /**
     * @param simulation
     *            the simulation to set
     */
    public static void setSimulation(boolean simulation) {
        FesaWizardBaseHandler.simulation = simulation;
    }
}
