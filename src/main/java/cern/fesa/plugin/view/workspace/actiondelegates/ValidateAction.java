package cern.fesa.plugin.view.workspace.actiondelegates;

import cern.fesa.controllayer.FesaConstants;
import cern.fesa.model.FesaClass;
import cern.fesa.model.FesaDeployUnit;
import cern.fesa.model.FesaDocumentError;
import cern.fesa.model.FesaException;
import cern.fesa.model.FesaInstantiationClass;
import cern.fesa.model.FesaModel;
import cern.fesa.plugin.editor.FesaClassEditor;
import cern.fesa.plugin.editor.FesaDeployUnitEditor;
import cern.fesa.plugin.editor.FesaInstantiationEditor;
import cern.fesa.plugin.utils.FesaPluginUtils;
import cern.fesa.plugin.view.workspace.model.FesaFile;

import java.io.IOException;
import java.util.List;

import javax.xml.transform.TransformerException;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * This class is associated with the action that allows to opens the Fesa editor
 * if the Fesa document is valid or it shows the errors in the problems view if not.
 * 
 */
public class ValidateAction implements IViewActionDelegate {

    /** Logger. */
    private static final Logger LOGGER = Logger.getLogger(ValidateAction.class);

    /**
     * The file associated to a "Validate" action.
     */
    FesaFile fesaFile = null;

    /** The Fesa document. */
    protected FesaModel fesaDocument = null;

    /**
     * {@inheritDoc}
     */
    public void run(IAction action) {

	// Unlike synchronizing, instantiation files are also parsed, validated and opened here.
	if (fesaFile != null) {

	    if (fesaFile.extension().contains(FesaConstants.CLASS_EXTENSION)) {
		fesaDocument = new FesaClass();
	    } else if (fesaFile.extension().contains(FesaConstants.DEPLOY_EXTENSION)) {
		fesaDocument = new FesaDeployUnit();
	    } else if (fesaFile.extension().contains(FesaConstants.INSTANTIATE_EXTENSION)) {
		fesaDocument = new FesaInstantiationClass();
	    }

	    try {

		IFile file = fesaFile.getFileHandle();
		if (file != null) {
		    Document doc = FesaPluginUtils.extractDOM(file);
		    if (doc != null && fesaDocument != null) {
			fesaDocument.flushContent(doc);
		    }

		    if (fesaDocument != null) {

			// setXmlContent returns the validation errors. Any error shows the problems view and
			// aborts by throwing, so no editor is opened for an invalid design.
			List<FesaDocumentError> errors = fesaDocument.setXmlContent(doc);

			if (errors.size() > 0) {
			    // the document contains errors, we have to show them in the problems view.
			    FesaPluginUtils.showProblemsView();
			    LOGGER.info("Design of " + file.getName() + " is invalid.");
			    // Caught below and only logged; the problems view is the user's only feedback.
			    throw new FesaException(FesaException.FESA_DOCUMENT_CONTAIN_ERRORS);

			}

			LOGGER.info("Design of " + file.getName() + " is valid.");

			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getActivePage();

			// The editor is picked by the same extension order as the model above, so each model
			// type opens its own editor.
			if (fesaFile.extension().contains(FesaConstants.CLASS_EXTENSION)) {
			    LOGGER.debug("Fesa class validated " + file.getName());

			    // the document has been successfully parsed and validated, we can open the editor.
			    LOGGER.debug("Activating the editor of " + file.getName());
			    // The cast holds only while the editor registered under this ID is a
			    // FesaClassEditor.
			    FesaClassEditor editor = (FesaClassEditor) page.openEditor(new FileEditorInput(file),
				    FesaClassEditor.ID);
			    editor.setFocus();
			} else if (fesaFile.extension().contains(FesaConstants.DEPLOY_EXTENSION)) {
			    LOGGER.debug("Fesa deploy-unit validated " + file.getName());

			    // the document has been successfully parsed and validated, we can open the editor.
			    LOGGER.debug("Activating the editor of " + file.getName());
			    FesaDeployUnitEditor editor = (FesaDeployUnitEditor) page.openEditor(
				    new FileEditorInput(file), FesaDeployUnitEditor.ID);
			    editor.setFocus();
			} else if (fesaFile.extension().contains(FesaConstants.INSTANTIATE_EXTENSION)) {
			    LOGGER.debug("Fesa instantiation document validated " + file.getName());

			    // the document has been successfully parsed and validated, we can open the editor.
			    LOGGER.debug("Activating the editor of " + file.getName());
			    FesaInstantiationEditor editor = (FesaInstantiationEditor) page.openEditor(
				    new FileEditorInput(file), FesaInstantiationEditor.ID);
			    editor.setFocus();
			}
		    }
		}
	    } catch (FesaException e) {
		// Every failure, including a RuntimeException, is only logged; no dialog is shown.
		LOGGER.error(e.getMessage(), e);
	    } catch (RuntimeException e) {
		LOGGER.error(e.getMessage(), e);
	    } catch (TransformerException e) {
		LOGGER.error(e.getMessage(), e);
	    } catch (IOException e) {
		LOGGER.error(e.getMessage(), e);
	    } catch (SAXException e) {
		LOGGER.error(e.getMessage(), e);
	    } catch (PartInitException e) {
		LOGGER.error(e.getMessage(), e);
	    }
	}
    }

    /**
     * {@inheritDoc}
     */
    public void selectionChanged(IAction action, ISelection selection) {
	if (!selection.isEmpty()) {
	    if (selection instanceof IStructuredSelection) {

		// Only the first selected element is used, and the cast expects the view to hold FesaFile
		// entries. An empty selection keeps the previously selected file.
		Object first = ((IStructuredSelection) selection).getFirstElement();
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
