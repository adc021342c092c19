/*
 * Multi-page editor for FESA instantiation documents. After the pages of its base editor, it adds
 * one tab for each class element found under the configured instance xpath. All class tabs share a
 * single table editor control. When focus or a document change lands on a class tab, that class's
 * instance entries are selected by xpath and loaded into the table, but only while the base
 * editor's last validity check passed. Before saving, the notification priorities of the
 * instantiation model are checked and each violation is added to the extra errors.
 */
package cern.fesa.plugin.editor;

import cern.fesa.controllayer.FesaConfigurator;
import cern.fesa.controllayer.FesaConstants;
import cern.fesa.controllayer.FesaUtils;
import cern.fesa.model.FesaDocumentError;
import cern.fesa.model.FesaException;
import cern.fesa.model.FesaInstantiationClass;
import cern.fesa.plugin.core.FesaPluginConstants;
import cern.fesa.plugin.core.FesaPluginException;
import cern.fesa.plugin.editor.table.FesaTableEditorPage;
import cern.fesa.plugin.editor.table.ModelProvider;
import cern.fesa.plugin.view.FesaBrowserView;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.transform.TransformerException;

import org.apache.log4j.Logger;
import org.apache.xpath.XPathAPI;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.contexts.IContextActivation;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.wst.xml.core.internal.document.ElementImpl;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMDocument;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FesaInstantiationEditor extends FesaEditor {

	// table editor in a tab of the xml editor
	protected FesaTableEditorPage tableEditor = null;
	// public identifier of the contributed multi-page plugin editor (this id
	// should be the same id as the contributed multi-page editor in plugin.xml
	public static String ID = "cern.fesa.plugin.editors.fesaInstantiationEditor";

	public static Logger LOGGER =
			Logger.getLogger(FesaInstantiationEditor.class);

	public FesaInstantiationEditor() {
		super();
		// The model has to be a FesaInstantiationClass because checkNotificationPriorities casts
		// tmpFesaModel to that type.
		this.tmpFesaModel = new FesaInstantiationClass();
		this.id = FesaInstantiationEditor.ID;
	}
	
	protected void createPages() {
		super.createPages();
		// create the table editor shared by the class tabs
		createTableEditors();
		
		// Tabs are added in the order of the returned names, and findNodesAndRevealThemInTables
		// relies on it: page index p shows the class at list position p-2.
		List<String> classNames = detectClasses();
		for (String cn : classNames) {
			// add one tab per class inside the xml editor multi page editor
			int pageIndex = addPage(tableEditor.getControl());

			// set title of the tab
			setPageText(pageIndex, cn);
		}
	}

	@Override
	public void setFocus() {
		super.setFocus();
		IContextService contextService = getSite().getService(IContextService.class);
		IContextActivation activation = contextService.activateContext(FesaPluginConstants.FESA_PLUGIN_INSTANCE_CONTEXT);
		FesaInstantiationEditor.LOGGER.debug("Context id: " + activation.getContextId());
		int pageIndex = this.getActivePage();
		// Only pages with index 2 or more are class tabs; the table is created first in case it
		// does not exist yet.
		if( pageIndex > 1 ){ 
			createTableEditors();
			findNodesAndRevealThemInTables(pageIndex);
		}
	}

	/**
	 * Listen for changes in the document (for example new data has been set)
	 */
	public void documentChanged(DocumentEvent event) {
		checkValidityTimer();
		int pageIndex = this.getActivePage();
		// The table is refreshed on every change, so edits in the xml pages show up on the active
		// class tab.
		findNodesAndRevealThemInTables(pageIndex);
	}

	private void createTableEditors() {
		// Lazy creation keeps one table editor instance no matter whether createPages or setFocus
		// runs first.
		if( this.tableEditor == null ) {
			this.tableEditor = new FesaTableEditorPage(super.getContainer());
			this.tableEditor.setFesaEditor(this);
		}
	}

	/**
	 * Returns the node names of the element children of every node matched by the instance xpath,
	 * in document order.
	 */
	private List<String> detectClasses(){
		List<String> classNames = new ArrayList<String>();
		NodeList nodes = null;
		try {
			nodes = XPathAPI.selectNodeList((IDOMDocument) designEditor.getInput(), FesaConfigurator.getInstance().getFesaInstanceXpath());
			// An empty result means createPages adds no class tabs.
			if(nodes==null||nodes.getLength()<=0){return classNames;}
			for (int i = 0; i< nodes.getLength(); i++) {
				if (nodes.item(i).hasChildNodes()) {
					NodeList list = nodes.item(i).getChildNodes();
					for (int j = 0; j<list.getLength(); j++) {
						// Only element children count, so whitespace text and comments between
						// class elements are skipped; duplicate names are kept and each one gets
						// its own tab.
						if (list.item(j) instanceof ElementImpl) {
							classNames.add(list.item(j).getNodeName());
							FesaInstantiationEditor.LOGGER.debug("Classes found in deploy unit: "+list.item(j).getNodeName());
						}
					}
				}
			}
		} catch (TransformerException e) {
			// On an xpath error, the names gathered before the failure are still returned.
			FesaInstantiationEditor.LOGGER.error(e.getMessage(), e);
		}
		
		return classNames;
	} 

	/**
	 * Search the FESA instance entries of the class shown on the given page
	 * in the xml tree (by xpath) and show them in the table editor.
	 * 
	 * @param pageIndex
	 *            index of the table editor
	 */
	private void findNodesAndRevealThemInTables(int pageIndex) {
		if(tmpFesaModel!=null) {
			try {
				// While the document failed its last validity check, the class lookup is skipped
				// and the invalid branch below runs instead.
				if (super.lastcheckok) {			
					List<String> classList = detectClasses();
					for (int y=0; y< classList.size(); y++) {
						// Example: active page 3 matches y = 1, so the second detected class is
						// shown.
						if (pageIndex-2 == y) {
							String path = FesaConfigurator.getInstance().getFesaInstanceXpath();
							// The xpath becomes instance xpath + "/" + class name + "/" + instance
							// element name, which selects every instance entry of that class.
							path += "/" + classList.get(y);
							path += "/" + FesaConfigurator.getInstance().getFesaInstance();
							NodeList classNodes = XPathAPI
									.selectNodeList((IDOMDocument) designEditor.getInput(), path);
							if (classNodes != null && this.tableEditor != null && classNodes.getLength() > 0) {
								this.tableEditor.setFesaEditor(this);
								// Old rows are reset before the new input is set, so entries of a
								// previously shown class do not remain.
								this.tableEditor.resetTableContents();
								this.tableEditor.setInput(ModelProvider.INSTANCE.getInstances(classNodes));
								this.tableEditor.packTable();
								this.tableEditor.updateTable();
							} else {
								this.tableEditor.cleanTable();
								LOGGER.error("No classes to display in table editor found.");
							}
						}
					}
					return;
				}
				// For an invalid document the table is emptied and a class tab falls back to page
				// 1.
				this.tableEditor.cleanTable();
				if (this.getActivePage() > 1)
					super.setActivePage(1);

				LOGGER.error("Invalid instantiation document not displayed in table editor.");
			} catch (TransformerException e) {
				LOGGER.error(e.getMessage(), e);
			}
		}
	}
	
	/**
	 * Shows the documentation of the given element in the browser view.
	 */
	public void showElementDoc(String path){
		// Documentation needs both loaded XML content and a schema; without them nothing happens.
		if(tmpFesaModel.getXmlContent()==null||tmpFesaModel.getSchema()==null) {return;}
		URL result = null;
		try {
			result = FesaUtils.getModelResourceURL(FesaConstants.FESA_INSTANTIATION_DOC, tmpFesaModel.getFesaVersion());
		} catch (FesaException e) {
			FesaInstantiationEditor.LOGGER.error(e.getMessage(), e);
		}
		// Without a documentation page for the model's version nothing is shown.
		if (result == null) {return;}
		try {
			// Opening and closing the stream checks that the documentation resource can be read
			// before the browser view is asked to show it.
			result.openStream().close();
		} catch (IOException e) {
			FesaInstantiationEditor.LOGGER.error(e.getMessage(), e);
			return;
		}
		FesaBrowserView browserView = (FesaBrowserView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView(FesaBrowserView.ID);
		// Nothing is shown when the browser view is not open in the active page.
		if( browserView != null )
			browserView.showTag(result.toString(),path);
	}
	
	@Override
	protected void actionsBeforeSaving() throws FesaException {
		// Runs the priority check on the DOM of the design editor; a null document aborts the save
		// with an exception.
		checkNotificationPriorities((IDOMDocument) this.designEditor.getInput());
		
	}
	private void checkNotificationPriorities(final IDOMDocument docTemp) throws FesaPluginException {
		// Previous extra errors are dropped, so after this call the list holds only the results of
		// this check.
		this.extraErrors.clear();
		if( docTemp == null )
			throw new FesaPluginException(FesaPluginException.FESA_DOCUMENT_CANNOT_BE_READ);
		FesaConfigurator config= FesaConfigurator.getInstance();
		FesaInstantiationClass fesaInstantiationClass = (FesaInstantiationClass)this.tmpFesaModel;
		Map<String,List<Element>> clientNotifications=fesaInstantiationClass.getNotifications();
		Set<String> classNames= clientNotifications.keySet();
		Iterator<String> itClassNames= classNames.iterator();
		while(itClassNames.hasNext()){
			String className=itClassNames.next();
			List<Element> classNotifications=clientNotifications.get(className);
			Iterator<Element> itClassNotifications= classNotifications.iterator();
			// Per class, priorities must not increase along the notification list; the start value
			// lets any first priority pass.
			int anteriorPrio=999999999;
			while(itClassNotifications.hasNext()){
				Element notification= itClassNotifications.next();
				// A missing or non-numeric priority is reported as an error and does not move the bar.
				int currentPrio;
				try {
					currentPrio= Integer.parseInt(notification.getAttribute(config.getInstantiationPrioAttribute()));
				} catch (NumberFormatException e) {
					this.extraErrors.add(new FesaDocumentError("The priority '"+notification.getAttribute(config.getInstantiationPrioAttribute())+"' is not a number for the client notification '" +notification.getNodeName()+"'"));
					continue;
				}
				// Example: priorities 5, 3, 4 report 4 as an error and the bar stays at 3, so a
				// following 3 still passes.
				if(currentPrio>anteriorPrio){
					this.extraErrors.add(new FesaDocumentError("The priority '"+currentPrio+"' has to be lower for the client notification '" +notification.getNodeName()+"'"));
					}else{
						anteriorPrio=currentPrio;
					}
				}
		}
	}
}
