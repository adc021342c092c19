/*
 * Base command handler that works out which document a command acts on and checks it before
 * subclasses do their work. execute first looks for an active editor of the plugin's editor type.
 * Without one, it reads the Project Explorer selection. Either way it fills the shared protected
 * fields with the document path, model and workspace file, then validates the model and stores the
 * outcome in valid unless bypass is set. Validation and project errors are logged rather than
 * propagated, so subclasses call super.execute first and then read the fields.
 */
package cern.fesa.plugin.handlers;

import cern.fesa.model.FesaException;
import cern.fesa.model.FesaModel;
import cern.fesa.model.FesaRollBackException;
import cern.fesa.plugin.core.FesaPluginException;
import cern.fesa.plugin.editor.FesaEditor;
import cern.fesa.plugin.utils.FesaPluginUtils;
import cern.fesa.plugin.view.FesaConsoleView;

import java.io.IOException;

import javax.xml.transform.TransformerException;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

public class FesaBaseHandler extends AbstractHandler {

	protected FesaModel fesaDocument;

	protected FesaEditor currentEditor;

	protected String fesaDocumentPath;

	protected IFile fesaFile;

	private static final Logger LOGGER = Logger.getLogger(FesaBaseHandler.class);

	/**
	 * Holds the result of the last execute: true only when the resolved document passed validation
	 * or bypass was on.
	 */
	protected boolean valid = false;
	
	/**
	 * When true, validation problems no longer make the document invalid, but validation itself
	 * still runs on both the editor path and the selection path.
	 */
	private boolean byPassValidation;

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// Cleared first so a result from an earlier command run never carries over into this one.
		valid = false;
		
		// Determine if the handler is called on active fesa Editor or active
		// fesa Resource selected in Navigator view
		if (PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor() instanceof FesaEditor) {
			currentEditor = (FesaEditor) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
		} else {
			currentEditor = null;			
		}

		// Fallback when no matching editor is active: the document comes from the Project
		// Explorer's current selection instead.
		if(currentEditor==null) {
			final IViewPart projectExplorer = FesaPluginUtils.getView("org.eclipse.ui.navigator.ProjectExplorer");
			final IStructuredSelection sel = (IStructuredSelection)projectExplorer.getViewSite().getSelectionProvider().getSelection();
			if(sel!=null) {
				fesaDocumentPath =  FesaPluginUtils.getFesaDocumentPathFromSelection(sel);
				fesaDocument = FesaPluginUtils.getFesaDocumentFromSelection(sel);
				// Maps the absolute OS path back to a workspace file; Eclipse returns null here
				// for a location outside the workspace.
				fesaFile = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(new Path(fesaDocumentPath));
				if(fesaDocument!=null) {
					try {
						// The document counts as valid when validation reports no problems, or
						// when bypass is on.
						if(fesaDocument.validate(0).size()==0 || isByPassValidation()) {
							valid = true;
						}
						if(!valid) {
							
							// The active shell can be null when no workbench window has focus,
							// hence the check before clearing the cursor.
							if(Display.getDefault().getActiveShell()!=null) {
								Display.getDefault().getActiveShell().setCursor(null);						
							}
	
							FesaPluginUtils.showProblemsView();
							// Thrown only to reach the catch below, which logs the message; the
							// caller of execute sees no exception.
							throw new FesaException(FesaException.FESA_DOCUMENT_CONTAIN_ERRORS);
						}	
					} catch (FesaException | SAXNotRecognizedException
							| SAXNotSupportedException | TransformerException | IOException e) {
						LOGGER.error(e.getMessage());
					}
				} else {
					LOGGER.error("No FESA document available.");
				}
			}
		}
		
		// Editor path: the path and file come from the editor's file input, and the model from the
		// editor's getTmpFesaModel rather than from the selection.
		if (currentEditor != null) {

			final IFileEditorInput input = (IFileEditorInput) currentEditor.getEditorInput();
			fesaDocumentPath = input.getFile().getLocation().toOSString();
			fesaDocument = currentEditor.getTmpFesaModel();
			fesaFile = input.getFile();
			
			FesaConsoleView.focusConsoleView();
			// The wait cursor and busy state set here are undone after the try block, once it
			// completes or one of its catches has run.
			Display.getDefault().getActiveShell().setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_WAIT));
			currentEditor.showBusy(true);
			try {
				IProject project = ((FileEditorInput) currentEditor.getEditorInput()).getFile().getProject();
				// The command only proceeds for files in a project recognised as a plugin project;
				// otherwise the error is logged and valid stays false.
				if (FesaPluginUtils.isFESAProject(project) == false) {
					throw new FesaPluginException(FesaPluginException.FESA_NOT_VALID_FESA_PROJECT);
				}
				valid = currentEditor.checkValidDocument();
				if(isByPassValidation()) {
					valid = true;
				}
				if (!valid) {
					
					if(Display.getDefault().getActiveShell()!=null) {
						Display.getDefault().getActiveShell().setCursor(null);						
					}

					FesaPluginUtils.showProblemsView();
					throw new FesaException(FesaException.FESA_DOCUMENT_CONTAIN_ERRORS);
				}
			} catch (FesaRollBackException e1) {
				LOGGER.error(e1.getMessage());

				if(Display.getDefault().getActiveShell()!=null) {
					Display.getDefault().getActiveShell().setCursor(null);						
				}

				currentEditor.flush(e1.getFesaDocument().getXmlContent());
			} catch (CoreException | FesaException e1) {
				LOGGER.error(e1.getMessage());
				
				if(Display.getDefault().getActiveShell()!=null) {
					Display.getDefault().getActiveShell().setCursor(null);						
				}

			}
			Display.getDefault().getActiveShell().setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_ARROW));
			currentEditor.showBusy(false);
		} 

		return null;
	}

	public boolean isByPassValidation() {
		return byPassValidation;
	}

	public void setByPassValidation(boolean byPassValidation) {
		this.byPassValidation = byPassValidation;
	}

}
