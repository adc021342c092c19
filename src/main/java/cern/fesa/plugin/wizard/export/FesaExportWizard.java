package cern.fesa.plugin.wizard.export;

import cern.fesa.model.FesaDocumentError;
import cern.fesa.model.FesaException;
import cern.fesa.model.FesaModel;
import cern.fesa.plugin.core.FesaPluginConfigurator;
import cern.fesa.plugin.core.FesaPluginConstants;
import cern.fesa.plugin.pages.FesaSelectFileWizardPage;
import cern.fesa.plugin.utils.FesaPluginUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.TransformerException;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * This class represents the superclass for all the export-related wizards. The
 * export wizards allow the user to load one file, parse it and when the
 * validations are correct committing the export action.
 */
public abstract class FesaExportWizard extends Wizard implements IExportWizard {

	/**
	 * Logger for this class.
	 */
	private static final Logger LOGGER = Logger.getLogger(FesaExportWizard.class);

	/**
	 * Represents the FESA document in memory.
	 */
	protected FesaModel fesaDocument = null;
	/**
	 * Receives all the parameters related to the workbench.
	 */
	protected IStructuredSelection selection;

	/**
	 * Represents the FESA document page.
	 */
	protected FesaSelectFileWizardPage selectionFilePage;

	/**
	 * Represents the file with the FESA document.
	 */
	protected IFile file = null;

	/**
	 * Represents the extension of the file.
	 */
	protected String extension;

	/**
	 * Determines whether the input file is valid.
	 */
	public boolean valid = false;

	/**
	 * @see org.eclipse.jface.wizard.IWizard#addPages()
	 */
	@Override
	public void addPages() {
		// The file-selection page is added only when no document was provided, so subclasses that
		// create one in their constructor never get it.
		if (fesaDocument == null) {
			ArrayList<String> types = new ArrayList<String>();
			types.add(extension);
			selectionFilePage = new FesaSelectFileWizardPage(types, selection);
			addPage(selectionFilePage);
		}
	}

	/**
	 * @see org.eclipse.jface.wizard.IWizard#performFinish()
	 */
	@Override
	public boolean performFinish() {
		// Only the first selected resource is used. An empty selection throws here and is reported
		// through the generic RuntimeException branch. Without the selection page, the file of
		// init() is parsed.
		if (selectionFilePage != null) {
			List<IResource> resources = selectionFilePage.getSelectedResources();
			file = (IFile) resources.get(0);
		}
		try {
			Document doc = FesaPluginUtils.extractDOM(file);
			// An empty error list means the document is valid. Any entry blocks finishing and sets
			// valid to false.
			List<FesaDocumentError> errors = fesaDocument.setXmlContent(doc);
			if (!errors.isEmpty()) {
				valid = false;
				FesaPluginUtils.showError(FesaPluginConfigurator
						.getMessage(FesaPluginConstants.FESA_DOCUMENT_CONTAINS_ERRORS));
				return false;
			} else {
				valid = true;
			}
			return true;
		} catch (FesaException e) {
			LOGGER.error(e.getMessage(), e);
			FesaPluginUtils.showError(e.getMessage());
			return false;
		} catch (RuntimeException e) {
			FesaException ex = new FesaException();
			LOGGER.error(e.getMessage(), e);
			FesaPluginUtils.showError(ex.getMessage());
			return false;
		} catch (TransformerException e) {
			FesaException ex = new FesaException();
			LOGGER.error(e.getMessage(), e);
			FesaPluginUtils.showError(ex.getMessage());
			return false;
		} catch (IOException e) {
			FesaException ex = new FesaException();
			LOGGER.error(e.getMessage(), e);
			FesaPluginUtils.showError(ex.getMessage());
			return false;
		} catch (SAXException e) {
			FesaException ex = new FesaException();
			LOGGER.error(e.getMessage(), e);
			FesaPluginUtils.showError(ex.getMessage());
			return false;
		}

	}

	/**
	 * @see org.eclipse.ui.IWorkbenchWizard#init
	 */
	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.selection = selection;
		if (this.selection != null) {
			// Only a selected IFile is parsed. For any other selection, file stays null and valid
			// stays false.
			if (this.selection.getFirstElement() instanceof IFile) {
				file = (IFile) this.selection.getFirstElement();
				try {
					Document doc = FesaPluginUtils.extractDOM(file);
					// Parsing happens here so that canFinish() already reflects validity when the
					// wizard opens. fesaDocument must be set before init() runs.
					if (!fesaDocument.setXmlContent(doc).isEmpty()) {
						valid = false;
						// This throw is caught just below, so the user sees the document-error
						// message and init() still completes.
						throw new FesaException(FesaException.FESA_DOCUMENT_CONTAIN_ERRORS);
					} else {
						valid = true;
					}
				} catch (Exception e) {
					LOGGER.error(e.getMessage(), e);
					FesaPluginUtils.showError(e.getMessage());
				}
			}
		}
	}

	@Override
	public boolean canFinish() {
		// Finish is enabled only after a successful parse. valid starts as false.
		return valid;
	}

	/**
	 * @return the fesaDocument
	 */
	public FesaModel getFesaDocument() {
		return fesaDocument;
	}

	/**
	 * @param fesaDocument
	 *            the fesaDocument to set
	 */
	public void setFesaDocument(FesaModel fesaDocument) {
		this.fesaDocument = fesaDocument;
	}

	/**
	 * @return the file
	 */
	public IFile getFile() {
		return file;
	}

	/**
	 * @param file
	 *            the file to set
	 */
	public void setFile(IFile file) {
		this.file = file;
	}
}
