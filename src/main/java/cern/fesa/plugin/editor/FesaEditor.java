/*
 * Edits an XML document in a two-page editor (a design tree and a source text page), checks it
 * against a model, and reports problems as workspace markers, tree highlights, status-line state
 * and console output. Each text change restarts a countdown in a background thread that ticks once
 * a second; when the countdown expires, it runs checkValidDocument on the UI thread. Validation
 * also runs on save, and on focus when the configured validation step is VALIDATE_ALWAYS.
 * createPages must run before any validation, because it creates the error lists and the status
 * item and registers the listeners. tmpFesaModel must be supplied through setTmpFesaModel before
 * documents are loaded or documentation is shown.
 */
package cern.fesa.plugin.editor;

import cern.fesa.controllayer.FesaConfigurator;
import cern.fesa.controllayer.FesaConstants;
import cern.fesa.controllayer.FesaUtils;
import cern.fesa.model.FesaDocumentError;
import cern.fesa.model.FesaException;
import cern.fesa.model.FesaModel;
import cern.fesa.model.FesaRollBackException;
import cern.fesa.plugin.core.FesaPluginConfigurator;
import cern.fesa.plugin.core.FesaPluginConstants;
import cern.fesa.plugin.editor.autocomplete.internal.FesaEditorConfiguration;
import cern.fesa.plugin.editor.autocomplete.internal.FesaXMLTableTreeViewer;
import cern.fesa.plugin.utils.FesaPluginUtils;
import cern.fesa.plugin.view.FesaBrowserView;
import cern.fesa.plugin.view.FesaConsoleView;
import cern.fesa.plugin.view.outline.FesaContentOutlineConfiguration;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.apache.log4j.Logger;
import org.apache.xpath.XPathAPI;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.IDocumentPartitioningListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.contexts.IContextActivation;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;
import org.eclipse.wst.sse.ui.StructuredTextEditor;
import org.eclipse.wst.sse.ui.internal.contentoutline.ConfigurableContentOutlinePage;
import org.eclipse.wst.xml.core.internal.document.ElementImpl;
import org.eclipse.wst.xml.core.internal.document.NodeImpl;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMDocument;
import org.eclipse.wst.xml.ui.internal.XMLUIPlugin;
import org.eclipse.wst.xml.ui.internal.tabletree.IDesignViewer;
import org.eclipse.wst.xml.ui.internal.tabletree.XMLMultiPageEditorPart;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * Abstract base for the editors. A subclass supplies id, the key of the status-line item, and may
 * override actionsBeforeSaving, actionsIfValid and extraValidations to add its own steps to saving
 * and checking.
 */
public abstract class FesaEditor extends XMLMultiPageEditorPart implements IDocumentPartitioningListener,
        IDocumentListener, SelectionListener, ISelectionChangedListener {

    /**
     * Replaced on every setFocus call with the context activated at that moment.
     */
    IContextActivation activation;

    /**
     * Created empty in createPages and returned unchanged by the default extraValidations, so
     * anything a subclass puts here is added to every validation run.
     */
    protected List<FesaDocumentError> extraErrors;

    private static final Logger LOGGER = Logger.getLogger(FesaEditor.class);

    /**
     * Created lazily by the first document change and interrupted in dispose, which ends its loop.
     */
    private CheckValidityTimer validityTimer = null;

    /**
     * Result of the last validation run from setFocus or doSave.
     */
    public boolean lastcheckok = false;

    /**
     * Receives the parsed source text on each validation; the parse errors come from its
     * setXmlContent.
     */
    protected FesaModel tmpFesaModel = null;

    protected FesaXMLTableTreeViewer designEditor = null;

    protected StructuredTextEditor textEditor = null;

    private IStatusLineManager statusLineManager = null;

    private StatusLineItems statusLineItems = null;

    /**
     * Stays null until createPages runs; setFocus uses that null to skip validation before the
     * pages exist.
     */
    protected List<FesaDocumentError> currentErrors;

    /**
     * Set only when a design-tree item holding an ElementImpl is selected.
     */
    protected ElementImpl currentElement;

    /**
     * Key under which the status-line item is found, so editors with the same id share one item.
     */
    protected String id;

    /**
     * Set by flush so that the document change caused by rewriting the file does not restart the
     * validation countdown; the next change clears it again.
     */
    protected boolean forgetDocumentHasChanged;

    /**
     * creates editor pages
     *
     * @see org.eclipse.wst.xml.ui.internal.tabletree.XMLMultiPageEditorPart#createPages()
     */
    @Override
    protected void createPages() {
        // The tree listener added below needs designEditor, which is set in createDesignPage while
        // the parent builds its pages.
        super.createPages();
        this.forgetDocumentHasChanged = false;
        this.currentErrors = new ArrayList<FesaDocumentError>();
        this.extraErrors = new ArrayList<FesaDocumentError>();
        this.designEditor.getTree().addSelectionListener(this);
        // Page index 1 is the source page; getText and getDocument also read the text from it.
        this.textEditor = (StructuredTextEditor) getEditor(1);
        this.textEditor.getTextViewer().configure(new FesaEditorConfiguration());
        this.textEditor.getSelectionProvider().addSelectionChangedListener(this);
        // Every edit of the source text reaches documentChanged and so restarts the validity
        // timer.
        this.getDocument().addDocumentListener(this);
        this.statusLineManager = getEditorSite().getActionBars().getStatusLineManager();
        // An item already registered under this id is reused instead of adding a second one.
        if (this.statusLineManager.find(this.id) == null) {
            this.statusLineItems = new StatusLineItems(this.id);
            this.statusLineManager.add(this.statusLineItems);
        } else {
            this.statusLineItems = (StatusLineItems) this.statusLineManager.find(this.id);
        }
        this.statusLineManager.update(true);
        this.statusLineItems.update();
    }

    /**
     * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
     */
    public void widgetDefaultSelected(final SelectionEvent e) {
    }

    /**
     * @see org.eclipse.jface.viewers.ISelectionChangedListener#selectionChanged(org.eclipse.jface.viewers.SelectionChangedEvent)
     */
    public void selectionChanged(final SelectionChangedEvent event) {
        // Selections in the source page show documentation only when the first selected object is
        // a DOM Element; text or attribute selections are ignored.
        if (event.getSelection() instanceof IStructuredSelection) {
            final IStructuredSelection sel = (IStructuredSelection) event.getSelection();
            if (sel.getFirstElement() instanceof Element) {
                final String path = FesaUtils.getPath((Element) sel.getFirstElement());
                this.showElementDoc(path);
            }
        }
    }

    /**
     * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
     */
    public void widgetSelected(final SelectionEvent e) {
        // Tree items holding other node kinds, such as text, leave currentElement unchanged and
        // show no documentation.
        if (e.item.getData() instanceof ElementImpl) {
            this.currentElement = (ElementImpl) e.item.getData();
            final String path = FesaUtils.getPath(this.currentElement);
            this.showElementDoc(path);
        }
    }

    /**
     * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
     */
    @Override
    public void setFocus() {
        super.setFocus();
        // Each focus activates the plugin context and registers this editor as the current one,
        // which is the editor the timer thread validates.
        final IContextService contextService = this.getSite().getService(IContextService.class);
        this.activation = contextService.activateContext(FesaPluginConstants.FESA_PLUGIN_BASE_CONTEXT);
        LOGGER.debug("Context id: " + this.activation.getContextId());
        FesaPluginConfigurator.getDefault().setCurrentFesaEditor(this);
        // The null check skips validation when focus arrives before createPages has built the
        // error lists.
        if ((FesaConfigurator.getInstance().getValidationStep() == FesaConstants.VALIDATE_ALWAYS)
                && (this.currentErrors != null)) {
            try {
                this.lastcheckok = this.checkValidDocument();
            } catch (FesaException e) {
                // A failed check leaves the editor marked invalid, with the exception message as
                // the only console output.
                FesaConsoleView.getDefault().clear();
                FesaConsoleView.getDefault().println(e.getMessage());
                this.statusLineItems.setValid(false);
                this.statusLineManager.update(true);
            }
        }
    }

    /**
     * @see org.eclipse.ui.part.MultiPageEditorPart#dispose()
     */
    @Override
    public void dispose() {
        // The shared pointer is cleared only if it still refers to this editor, so that another
        // editor that has taken focus stays registered.
        if (FesaPluginConfigurator.getDefault().getCurrentFesaEditor() == this) {
            FesaPluginConfigurator.getDefault().setCurrentFesaEditor(null);
        }
        // Interrupting wakes the timer from its one-second sleep, and its run method then returns.
        if (this.validityTimer != null) {
            this.validityTimer.interrupt();
        }
        super.dispose();
    }

    public void documentPartitioningChanged(final IDocument document) {
    }

    /**
     * Creates the design page of this multipage editor.
     *
     * @return designEditor
     */
    protected IDesignViewer createDesignPage() {
        // Builds the FESA tree viewer for the design page and attaches the standard XML editor
        // help context to its control.
        this.designEditor = new FesaXMLTableTreeViewer(this.getContainer());
        XMLUIPlugin.getInstance().getWorkbench().getHelpSystem()
                .setHelp(this.designEditor.getControl(), "org.eclipse.wst.xml.ui.xmlm3000");
        return this.designEditor;
    }

    /**
     * Validates the document and saves it.
     *
     * @param monitor
     * @see org.eclipse.wst.xml.ui.internal.tabletree.XMLMultiPageEditorPart#doSave(org.eclipse.core.runtime.IProgressMonitor)
     */
    @Override
    public void doSave(final IProgressMonitor monitor) {
        // An invalid document is still saved; only the log entry and the skipped actionsIfValid
        // differ. Any FesaException, including one from actionsBeforeSaving, skips super.doSave
        // entirely.
        try {
            this.lastcheckok = this.checkValidDocument();
            if (!this.lastcheckok) {
                LOGGER.error(FesaPluginConstants.DOCUMENT_INVALID);
            } else {
                this.actionsIfValid();
            }
            this.actionsBeforeSaving();
            super.doSave(monitor);
        } catch (FesaRollBackException e) {
            LOGGER.error(e.getMessage(), e);
            FesaPluginUtils.showError(e.getMessage());
            // On a rollback, the document carried by the exception is written back to the file
            // through flush instead of saving the editor contents.
            this.flush(e.getFesaDocument().getXmlContent());

        } catch (FesaException e) {
            LOGGER.error(e.getMessage(), e);
            FesaPluginUtils.showError(e.getMessage());
        }

    }

    /**
     * Hook run before every save, whether or not the document passed validation; a FesaException
     * here cancels the save.
     */
    protected void actionsBeforeSaving() throws FesaException {
    }

    /**
     * Hook run during save only when validation succeeded.
     */
    protected void actionsIfValid() throws FesaException {
    }

    /**
     * Notification from DocumentEvent
     *
     * @param event
     * @see org.eclipse.jface.text.IDocumentListener#documentAboutToBeChanged(org.eclipse.jface.text.DocumentEvent)
     */
    public void documentAboutToBeChanged(final DocumentEvent event) {
    }

    /**
     * @see org.eclipse.jface.text.IDocumentListener#documentChanged(org.eclipse.jface.text.DocumentEvent)
     */
    public void documentChanged(final DocumentEvent event) {
        // Each change resets the countdown, so validation waits until editing pauses for the
        // configured number of seconds.
        this.checkValidityTimer();
    }

    /**
     * Default hook returning extraErrors as it stands; checkValidDocument appends its contents to
     * currentErrors on every run.
     */
    protected List<FesaDocumentError> extraValidations() throws FesaException {
        return this.extraErrors;
    }

    /**
     * Rebuilds currentErrors from scratch and returns true only when the list ends up empty. The
     * order is clear, delete old markers and highlights, parse the source text into the model,
     * then add extra errors. A CoreException or any other exception becomes a single error entry;
     * a FesaException propagates before the console or status line are touched.
     */
    public boolean checkValidDocument() throws FesaException {

        try {
            this.currentErrors.clear();
            this.deleteErrorMarker();
            this.currentErrors.addAll(this.loadTmpFesaModel());
            // This local list shadows the field of the same name and holds whatever the hook
            // returned.
            final List<FesaDocumentError> extraErrors = this.extraValidations();
            if (!extraErrors.isEmpty()) {
                this.currentErrors.addAll(extraErrors);
            }
        } catch (CoreException e) {
            FesaConsoleView.getDefault().clear();
            FesaConsoleView.getDefault().println(e.getMessage());
            this.statusLineItems.setValid(false);
            this.statusLineManager.update(true);
            this.currentErrors.add(new FesaDocumentError(e.getMessage()));
        } catch (FesaException e1) {
            throw e1;
        } catch (Exception e2) {
            LOGGER.error(e2.getMessage(), e2);
            this.currentErrors.add(new FesaDocumentError(e2.getMessage()));
        }

        // The console is cleared once per run and then shows either the valid message or, through
        // showErrors, the invalid message.
        FesaConsoleView.getDefault().clear();
        if (this.currentErrors.size() == 0) {
            this.statusLineItems.setValid(true);
            this.statusLineManager.update(true);
            FesaConsoleView.getDefault().println(FesaPluginConfigurator.getMessage(FesaPluginConstants.DOCUMENT_VALID));
        } else {
            try {
                this.showErrors(this.currentErrors);
            } catch (CoreException e) {
                FesaConsoleView.getDefault().clear();
                LOGGER.error(e.getMessage(), e);
                FesaPluginUtils.showError(e.getMessage());
            } catch (TransformerException e2) {
                FesaConsoleView.getDefault().clear();
                LOGGER.error(e2.getMessage(), e2);
                FesaPluginUtils.showError(e2.getMessage());
            }
        }
        // The navigator is refreshed so that its display reflects the markers created or deleted
        // above.
        if (FesaPluginUtils.getNavigatorView() != null) {
            FesaPluginUtils.getNavigatorView().getCommonViewer().refresh();
        }
        if (this.currentErrors.size() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Creates one new problem marker on the file for each error. Errors carrying an XPath also get
     * a character range from getPosition, a line number and a red highlight of the matched tree
     * item. Errors without an XPath get only severity, source, message and location.
     */
    public void showErrors(List<FesaDocumentError> currentErrors) throws CoreException, TransformerException {
        this.statusLineItems.setValid(false);
        this.statusLineManager.update(true);
        FesaConsoleView.getDefault().println(FesaPluginConfigurator.getMessage(FesaPluginConstants.DOCUMENT_INVALID));
        FesaDocumentError error;
        for (int i = 0; i < currentErrors.size(); i++) {
            error = currentErrors.get(i);
            final IMarker marker = this.getErrorMarker();
            if ((error.getXpath() != null) && !error.getXpath().isEmpty()) { // NOPMD
                final IDOMDocument doc = (IDOMDocument) this.designEditor.getInput();
                final Point pt = this.getPosition(doc, error.getXpath());
                marker.setAttribute(IMarker.CHAR_START, pt.x);
                marker.setAttribute(IMarker.CHAR_END, pt.y);
                marker.setAttribute(IMarker.LINE_NUMBER, error.getLineNumber());
                // Repeats the outer non-empty test, so this branch is always taken when reached.
                if (!error.getXpath().isEmpty()) { // NOPMD
                    Node node = null;
                    try {
                        // A failure to evaluate the XPath is only logged; the marker is still
                        // completed, just without a tree highlight.
                        node = XPathAPI.selectSingleNode(doc.getDocumentElement(), error.getXpath());
                    } catch (TransformerException e) {
                        LOGGER.error(e.getMessage(), e);
                    }
                    if (node != null) {
                        this.highlightNode(node, FesaPluginConstants.ERROR_COLOR);
                    }
                }
            }
            marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
            marker.setAttribute(IMarker.SOURCE_ID, "FESA");
            marker.setAttribute(IMarker.MESSAGE, error.getMessage());
            marker.setAttribute(IMarker.DONE, true);
            // The marker location is the raw path of the file behind the workbench's active editor
            // at the time of the call.
            final IWorkbenchPart workbenchPart = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart();
            final IFile file = workbenchPart.getSite().getPage().getActiveEditor().getEditorInput()
                    .getAdapter(IFile.class);
            marker.setAttribute(IMarker.LOCATION, file.getRawLocation().toOSString());
        }
    }

    /**
     * Clears tree backgrounds below the given node. Element children are reset and then searched
     * recursively; a node without children resets itself. Non-element children such as text are
     * skipped, and a node that has children is not reset itself.
     */
    private void removeErrorMarkersFromView(final Node node) {
        if (node != null) {
            if (node.hasChildNodes()) {
                final NodeList list = node.getChildNodes();
                for (int i = 0; i < list.getLength(); i++) {
                    final Node n = list.item(i);
                    if (n instanceof ElementImpl) {
                        this.highlightNode(n, null);
                        this.removeErrorMarkersFromView(n);
                    }
                }
            } else {
                this.highlightNode(node, null);
            }
        }
    }

    /**
     * Reads the current source-page text, including unsaved edits; loadTmpFesaModel parses exactly
     * this string.
     */
    public String getText() {
        final StructuredTextEditor textEditor = (StructuredTextEditor) getEditor(1);
        final IDocument document = textEditor.getTextViewer().getDocument();
        return document.get();
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Object getAdapter(final Class key) {
        // For outline requests, the outline page provided by the parent is given the FESA outline
        // configuration before it is returned; all other keys go straight to the parent.
        if (key.equals(IContentOutlinePage.class)) {
            final Object o = super.getAdapter(key);
            if (o instanceof ConfigurableContentOutlinePage) {
                final ConfigurableContentOutlinePage parentPage = (ConfigurableContentOutlinePage) o;
                parentPage.setConfiguration(new FesaContentOutlineConfiguration());
                return parentPage;
            }
        }
        return super.getAdapter(key);
    }

    /**
     * Pushes the given DOM into the model and onto disk, then refreshes the parent folder so the
     * workspace sees the new content. A null document does nothing, and any failure is logged and
     * shown as a message.
     */
    public void flush(final Document doc) {
        if (doc != null) {
            try {
                if (this.tmpFesaModel != null) {
                    this.tmpFesaModel.flushContent(doc);
                }
                FesaUtils.writeXMLDocument(doc, ((FileEditorInput) getEditorInput()).getFile().getLocation()
                        .toFile());
                // Set before the refresh so that the document change it triggers is absorbed by
                // checkValidityTimer instead of restarting the countdown.
                this.forgetDocumentHasChanged = true;
                ((FileEditorInput) getEditorInput()).getFile().getParent().refreshLocal(IResource.DEPTH_INFINITE, null);
            } catch (Exception e) {
                LOGGER.error(e.getMessage(), e);
                FesaPluginUtils.showMessage(e.getMessage());
            }
        }
    }

    /**
     * Returns the DOM currently held by the model, that is, the result of the last successful
     * parse or flush.
     */
    protected Document previousDocument() {
        return this.tmpFesaModel.getXmlContent();
    }

    /**
     * Parses the source text into a DOM and hands it to the model, returning the errors the model
     * reports. tmpFesaModel must be non-null. A parse failure leaves a problem marker at the file
     * location carrying the parser message and is then rethrown, so checkValidDocument propagates
     * it.
     */
    protected List<FesaDocumentError> loadTmpFesaModel() 
    		throws FesaException, TransformerFactoryConfigurationError, TransformerException, IOException, CoreException, SAXNotRecognizedException, SAXNotSupportedException {
        final IFileEditorInput fileEditor = (IFileEditorInput) this.getEditorInput();
        final IFile file = fileEditor.getFile();
        Document doc = null;
        try {
            // The file's absolute path is passed to the parser together with the text.
            doc = FesaUtils.extractDOM(this.getText(), file.getLocation().toFile().getAbsolutePath());
            final CharArrayWriter writer = new CharArrayWriter();
			FesaUtils.writeXMLDocument(doc, writer);
            // The parsed document is serialised only to produce trace-level log output.
            LOGGER.trace(writer.toString());
        } catch (FesaException fe) {
            try {
                final IMarker marker = file.createMarker(FesaPluginConstants.FESA_PROBLEM_MARKER);
                marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
                marker.setAttribute(IMarker.SOURCE_ID, "FESA");
                marker.setAttribute(IMarker.MESSAGE, fe.getMessage());
                marker.setAttribute(IMarker.DONE, true);
                marker.setAttribute(IMarker.LOCATION, file.getLocation().toOSString());
            } catch (CoreException e2) {
                LOGGER.error(e2.getMessage(), e2);
                FesaException ex = new FesaException();
                FesaPluginUtils.showError(ex.getMessage());
            }
            throw fe;
        }
        return this.tmpFesaModel.setXmlContent(doc);
    }

    public void showElementDoc(final String path) {

        // Documentation is shown only after the model holds both content and a schema; otherwise
        // the method returns without effect.
        if ((this.tmpFesaModel.getXmlContent() != null) && (this.tmpFesaModel.getSchema() != null)) {
            URL result = null;
			try {
				// The documentation resource is chosen by the model's version; a lookup failure
				// leaves result null, and the null check below then returns.
				result = FesaUtils.getModelResourceURL(FesaConstants.FESA_METAMODEL_DOC, tmpFesaModel.getFesaVersion());
			} catch (FesaException e) {
				LOGGER.error(e.getMessage(), e);
			}

            try {
                if (result == null) {
                    LOGGER.warn("Doc not found");
                    return;
                }
                // Opening and immediately closing the stream confirms that the resource can be
                // read; an IOException aborts quietly after logging.
                result.openStream().close();
            } catch (IOException e1) {
                LOGGER.error(e1.getMessage(), e1);
                return;
            }
            // The tag is shown only if the browser view is already open on the active page; this
            // method does not open it.
            final FesaBrowserView browserView = (FesaBrowserView) PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                    .getActivePage().findView(FesaBrowserView.ID);
            if (browserView != null) {
                browserView.showTag(result.toString(), path);
            }
        } else {
            return;
        }
    }

    /**
     * Selects in the source text the range spanned by the XPath's matches, records it in an
     * element marker, and expands and highlights the matching tree item. For example, if
     * getPosition returns (120, 180), selectAndReveal receives offset 120 and length 60. For a
     * null or empty XPath, the marker gets no attributes and the selection is empty at offset 0.
     */
    public void showElement(final String xpath) throws CoreException {
        Point pt = new Point(0, 0);
        final IMarker marker = this.getElementMarker();
        final IDOMDocument doc = (IDOMDocument) this.designEditor.getInput();
        if ((xpath != null) && !xpath.isEmpty()) { // NOPMD
            pt = this.getPosition(doc, xpath);
            marker.setAttribute(IMarker.CHAR_START, pt.x);
            marker.setAttribute(IMarker.CHAR_END, pt.y);
            marker.setAttribute(IMarker.BOOKMARK, IMarker.TASK);
            marker.setAttribute(IMarker.SOURCE_ID, "FESA_INFO");
            marker.setAttribute(IMarker.MESSAGE, xpath);
            marker.setAttribute(IMarker.DONE, true);
        }
        this.textEditor.selectAndReveal(pt.x, pt.y - pt.x);
        final Element root = doc.getDocumentElement();
        try {
            final Node node = ((xpath != null) && !xpath.isEmpty()) ? XPathAPI.selectSingleNode(root, xpath) : null;
            if (node != null) {
                this.expandNode(node); // NOPMD
                this.highlightNode(node, FesaPluginConstants.HIGHLIGHT_COLOR); // NOPMD
            }
        } catch (TransformerException e) {
            LOGGER.error(e.getMessage(), e);
            FesaPluginUtils.showError(e.getMessage());
        }
    }

    /**
     * This function returns the marker position.
     *
     * @return the start offset of the first and the end offset of the last node selected by the xpath
     */
    public Point getPosition(final IDOMDocument doc, final String xpath) {
        // Returns (0, 0) when there is no document, no root, no match, or an XPath error.
        final Point pt = new Point(0, 0);
        if (doc == null) {
            return pt;
        }
        final Element root = doc.getDocumentElement();

        if (root == null) {
            return pt;
        }

        // The start comes from the first match and the end from the last. Matches at 40–70, 80–100
        // and 110–150 give (40, 150); a match that is not a NodeImpl leaves its coordinate at 0.
        try {
            final NodeList nodeList = XPathAPI.selectNodeList(root, xpath);
            if ((nodeList != null) && (nodeList.getLength() > 0)) {
                // Get text start offset point
                if (nodeList.item(0) instanceof NodeImpl) {
                    final NodeImpl nodeImpl = (NodeImpl) nodeList.item(0);
                    pt.x = nodeImpl.getStartOffset();
                }
                // Get text end offset point
                if (nodeList.item(nodeList.getLength() - 1) instanceof NodeImpl) {
                    final NodeImpl nodeImpl = (NodeImpl) nodeList.item(nodeList.getLength() - 1);
                    pt.y = nodeImpl.getEndOffset();
                }
            }

        } catch (TransformerException e) {
            LOGGER.error(e.getMessage(), e);
            FesaPluginUtils.showError(e.getMessage());
        }

        return pt;
    }

    private void expandNode(final Node node) throws CoreException {
        // Expands the tree up to five levels from the node, then scrolls the node into view.
        this.designEditor.expandToLevel(node, 5);
        this.designEditor.reveal(node);
    }

    /**
     * A null rgb gives a null colour, which restores the default background; a new Color is built
     * on every call with a colour. Returns true when at least one of the widgets the viewer finds
     * for the node is a TreeItem.
     */
    private boolean highlightNode(final Node node, final RGB rgb) {
        boolean highlighted = false;
        Color c = null;
        if (rgb != null) {
            c = new Color(this.designEditor.getControl().getDisplay(), rgb);
        }

        final Widget[] candidates = this.designEditor.testFindItems(node);
        if (candidates.length > 0) {
            for (final Widget w : candidates) {
                if (w instanceof TreeItem) {
                    ((TreeItem) w).setBackground(c);
                    highlighted = true;
                }
            }
            return highlighted;
        } else {
            return highlighted;
        }
    }

    protected IDocument getDocument() {
        return this.textEditor.getTextViewer().getDocument();
    }

    public FesaModel getTmpFesaModel() {
        return this.tmpFesaModel;
    }

    public void setTmpFesaModel(final FesaModel tmpFesaModel) {
        this.tmpFesaModel = tmpFesaModel;
    }

    public FesaXMLTableTreeViewer getDesignEditor() {
        return this.designEditor;
    }

    public void setDesignEditor(final FesaXMLTableTreeViewer designEditor) {
        this.designEditor = designEditor;
    }

    /**
     * Every call creates a new, empty problem marker on the edited file; callers fill in its
     * attributes.
     */
    public IMarker getErrorMarker() throws CoreException {
        return ((IFileEditorInput) this.getEditorInput()).getFile().createMarker(FesaPluginConstants.FESA_PROBLEM_MARKER);
    }

    /**
     * Every call creates a new element marker on the file; showElement fills it in only when an
     * XPath is given.
     */
    public IMarker getElementMarker() throws CoreException {
        return ((IFileEditorInput) this.getEditorInput()).getFile().createMarker(FesaPluginConstants.FESA_ELEMENT_MARKER);
    }

    /**
     * Deletes the problem markers of the file and its subtypes, then clears the tree highlights
     * from the root element down. The design input must be a loaded DOM document.
     */
    public void deleteErrorMarker() throws CoreException {
        ((IFileEditorInput) this.getEditorInput()).getFile().deleteMarkers(FesaPluginConstants.FESA_PROBLEM_MARKER, true, IResource.DEPTH_INFINITE);
        final IDOMDocument doc = (IDOMDocument) this.designEditor.getInput();
        this.removeErrorMarkersFromView(doc.getDocumentElement());
    }

    public void deleteElementMarker() throws CoreException {
        ((IFileEditorInput) this.getEditorInput()).getFile().deleteMarkers(FesaPluginConstants.FESA_ELEMENT_MARKER, true, IResource.DEPTH_INFINITE);
    }

    public ElementImpl getCurrentElement() {
        return this.currentElement;
    }

    /**
     * The first call starts the timer thread; later calls only restart the countdown. A change
     * flagged by flush consumes the flag instead of resetting the countdown. A
     * NullPointerException is logged rather than propagated to the document event.
     */
    public void checkValidityTimer() {
        try {
            if (this.validityTimer == null) {
                this.validityTimer = new CheckValidityTimer(FesaPluginConstants.SECONDS);
                this.validityTimer.start();
            }
            if (!this.forgetDocumentHasChanged) {
                this.validityTimer.resetCounter();
            } else {
                this.forgetDocumentHasChanged = false;
            }
        } catch (NullPointerException e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    /**
     * Background thread that wakes once a second. While running, it counts ticks; when the count
     * reaches delay, it stops running and validates the current editor synchronously on the UI
     * thread. With delay 3, validation happens about three to four seconds after the last edit,
     * because ticks are not aligned with edits.
     */
    private class CheckValidityTimer extends Thread {

        /**
         * Number of one-second ticks of quiet editing before validation runs.
         */
        long delay; // seconds

        /**
         * Written by the UI thread in resetCounter and by this thread in run, hence volatile.
         */
        volatile long timeCounter;

        /**
         * False until the first resetCounter call and again after each validation, so the thread
         * idles until the next edit.
         */
        volatile boolean running;

        Display display;

        public CheckValidityTimer(final long delay) {
            this.delay = delay;
            // Captured at construction on the thread that handled the document change, then used
            // to run validation back on that display.
            this.display = Display.getDefault();
        }

        public void resetCounter() {
            this.timeCounter = 0;
            this.running = true;
        }

        @Override
        public void run() {
            while (true) {
                try {
                    sleep(1000);
                } catch (InterruptedException e1) {
                    // The editor was disposed.
                    return;
                }
                if (this.running) {
                    this.timeCounter++;
                    // Equality with delay fires once per countdown; resetCounter restarts the
                    // count at 0.
                    if (this.timeCounter == this.delay) {
                        this.running = false;
                        // syncExec blocks this thread until the validation on the UI thread
                        // finishes, so ticks pause meanwhile.
                        this.display.syncExec(new Runnable() {
                            public void run() {
                                try {
                                    // The editor validated is the one registered as current
                                    // through setFocus, not necessarily the editor that owns this
                                    // thread.
                                    if (FesaConfigurator.getInstance().getValidationStep() == FesaConstants.VALIDATE_ALWAYS) {
                                        FesaPluginConfigurator.getDefault().getCurrentFesaEditor()
                                                .checkValidDocument();
                                    }
                                } catch (FesaRollBackException e) {
                                    LOGGER.error(e.getMessage(), e);
                                    FesaPluginUtils.showError(e.getMessage());
                                    // On rollback, the document from the exception is written back
                                    // through the current editor's flush.
                                    FesaPluginConfigurator.getDefault().getCurrentFesaEditor()
                                            .flush(e.getFesaDocument().getXmlContent());
                                } catch (FesaException e) {
                                    LOGGER.error(e.getMessage(), e);
                                }
                            }
                        });
                    }
                }
            }
        }

    }

}
