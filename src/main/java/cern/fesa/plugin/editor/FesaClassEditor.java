package cern.fesa.plugin.editor;

import cern.fesa.controllayer.FesaConfigurator;
import cern.fesa.controllayer.FesaConstants;
import cern.fesa.controllayer.FesaUtils;
import cern.fesa.model.DocumentUtils;
import cern.fesa.model.FesaClass;
import cern.fesa.model.FesaException;
import cern.fesa.model.Header;
import cern.fesa.model.HeaderFactory;
import cern.fesa.plugin.core.FesaPluginConfigurator;
import cern.fesa.plugin.core.FesaPluginConstants;
import cern.fesa.plugin.core.FesaPluginException;
import cern.fesa.plugin.utils.FesaPluginUtils;
import cern.fesa.plugin.utils.GlobalPathSearchUtils;
import cern.fesa.plugin.view.FesaInheritedView;

import gsi.fesa.labcontrollayer.FesaLabConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathExpressionException;

import org.apache.log4j.Logger;
import org.apache.xpath.XPathAPI;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.contexts.IContextActivation;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMDocument;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * FESA editor
 * 
 */

// Multi-page form editor to edit the FESA class
public class FesaClassEditor extends FesaEditor {

	/**
	 * Editor's unique ID;
	 */
	public static String ID = "cern.fesa.plugin.editors.fesaClassEditor";
	private static final Logger LOGGER = Logger.getLogger(FesaClassEditor.class);

	/** The class context activated by the last focus gain. */
	private IContextActivation activation;

	/**
	 * Create a new Fesa Class Editor
	 */
	public FesaClassEditor() {
		this.tmpFesaModel = new FesaClass();
		this.id = ID;
	}
	
	/**
	 * Activate the class context upon getting focus and refresh the inherited view
	 */
	@Override
	public void setFocus() {
		
		super.setFocus();
		//Load proper context on the focus
		IContextService contextService = this.getSite().getService(
				IContextService.class);
		// The class context is activated again on every focus gain, in place of the last activation.
		if (this.activation != null)
			contextService.deactivateContext(this.activation);
		activation = contextService.activateContext(FesaPluginConstants.FESA_PLUGIN_CLASS_CONTEXT);
		LOGGER.debug("Context id: " + activation.getContextId());
		
		if(this.tmpFesaModel!=null){
			FesaClass cl = (FesaClass)this.tmpFesaModel;
			
			//If operational, switch from the second page to the first one
			if(cl.isOperational() && this.getActivePage()==1){
				this.setActivePage(0);
			}
		}
		
		// show inheritance view
		IViewPart inheritedView = FesaPluginUtils.getView(FesaInheritedView.ID);
		
		// The inherited view always receives a fresh document. Its root is a deep copy of the
		// inherited section, or a NoInheritance element when there is none.
		if(inheritedView != null){

			Node inherited = null;
			Document doc = null;

			try {
				doc = FesaUtils.createNewDocument();
			} catch (ParserConfigurationException e1) {
				LOGGER.error(e1.getMessage(), e1);
				return;
			}
			
			try{
				// The lookup runs only when the model holds XML with a root element. Otherwise
				// inherited stays null and the placeholder is used.
				if(this.tmpFesaModel.getXmlContent()!=null && this.tmpFesaModel.getXmlContent().getDocumentElement()!=null)
				inherited = XPathAPI.selectSingleNode(this.tmpFesaModel.getXmlContent(), FesaConfigurator.getInstance().getFesaInheritedViewPath());
			}catch (TransformerException e) {
				LOGGER.error(e.getMessage(),e);
				return;
			}
			
			if(inherited!=null)
			doc.appendChild(doc.importNode(inherited, true));
			else doc.appendChild(doc.createElement("NoInheritance"));
			
			((FesaInheritedView)inheritedView).setDocument(doc);
		}
	}

	/**
	 * Update the inherited and composed view includes before saving
	 */
	@Override
	protected void actionsBeforeSaving() throws FesaException {
	// Includes are rewritten in the live document of the design page before saving, so the saved
	// content carries them.
	checkInheritedView((IDOMDocument)this.designEditor.getInput());
	}

	@Override
	protected void actionsIfValid() throws FesaException {
		//No actions needed in the class editor
	}

	/**
	 * Updates the list of include paths inside the Fesa Class Design editor
	 * 
	 * @param docTemp
	 *            Document with the class information
	 * @throws FesaException
	 *             Exceptions in the editing process
	 */
	private void checkInheritedView(final Document docTemp)
			throws FesaException {
		if(docTemp==null || docTemp.getDocumentElement()==null)
		throw new FesaPluginException(FesaPluginException.FESA_DOCUMENT_CANNOT_BE_READ);
						
				FesaClass fesaClass = (FesaClass)this.tmpFesaModel;
				// Without a model, the comparisons below use an empty name and version "0.0.1".
				String currentClassName = fesaClass!=null ? fesaClass.getName() : "";
				String currentVersion = fesaClass!=null ? fesaClass.getVersion() : "0.0.1";
				
				// Check inherited and composed view
				try {
					FesaConfigurator config = FesaConfigurator.getInstance();
					Element include = null;
					
					//Delete existing includes
					try{
						// Only the first include matched by the path is removed.
						// NoSuchElementException means there is none.
						include = DocumentUtils.getXPathElement(docTemp.getDocumentElement(), config.getFesaIncludePath());
						include.getParentNode().removeChild(include);
					} catch(NoSuchElementException e){
						//There are no existing includes
					}
					
					//Add new include if there is an inheritance relationship
					try{
						Element relationShipNode = DocumentUtils.getXPathElement(
								docTemp.getDocumentElement(),
								config.getFesaInheritedPath());
						
						//Create a new header
						Header newClassHeader = HeaderFactory.getInstance().newClassHeader(relationShipNode);
						
						String newClassNameI = newClassHeader.getName();
						String newVersionI = newClassHeader.getVersion();
						
						// An empty inherited class name ends the method here, so composition
						// includes are not processed either.
						if(newClassNameI.isEmpty()){
							return;
						}

						// An inheritance include is written only when the parent differs from this
						// class in name or version.
						if (!newClassNameI.equals(currentClassName)
								|| !currentVersion.equals(newVersionI)) {

							// Create include element
							include = docTemp.createElement(config
									.getFesaInclude());
							NodeList list = docTemp.getDocumentElement()
									.getElementsByTagName(
											config.getFesaInformation());
							// The include is placed before the first information element.
							if(list.getLength()>0)
							docTemp.getDocumentElement().insertBefore(include,
									list.item(0));

							//Internal URL of the inherited file
							Map<String,String> parameters = new HashMap<String, String>();
							parameters.put("className", newClassNameI);
							parameters.put("classVersion", ""+newVersionI);
							// The view file name comes from FESA_INHERITED_VIEW_FILE with
							// className and classVersion filled in.
							String inheritedViewName = FesaUtils.replaceParameters(FesaConstants.FESA_INHERITED_VIEW_FILE, parameters);
							final String xmlInheritedView = GlobalPathSearchUtils
									.getClassXmlFolderAbsolute(
											((IFileEditorInput) this
													.getEditorInput()).getFile(),
											newClassNameI) + File.separator + inheritedViewName;

							//Delivery URL of the inherited file
							parameters.clear();
							parameters.put(FesaConstants.FESA_DELIVERY_PATH_FESA_CLASS_NAME, newClassNameI);
							parameters.put(FesaConstants.FESA_DELIVERY_PATH_CPU, FesaPluginConfigurator.getDefault().getFesaConfigurator().getLabConfigurator().getCpu());
							parameters.put(FesaConstants.FESA_DELIVERY_PATH_FESA_CLASS_VERSION, ""+newVersionI);
							
							String folder = FesaUtils.replaceParameters(FesaPluginConfigurator.getDefault().getFesaConfigurator().getLabConfigurator().getInheritanceViewsDirectory(), parameters);
							String xmlInheritedViewFullPath = folder + File.separator + inheritedViewName;
							
							// The workspace path comes first and the delivery path second.
							// generateInclude receives both in this order.
							ArrayList<String> hrefList = new ArrayList<String>();
							hrefList.add(xmlInheritedView);
							hrefList.add(xmlInheritedViewFullPath);
							
							final Element xsiInclude = FesaPluginUtils.generateInclude(docTemp, hrefList);
							include.appendChild(xsiInclude);
						}
						
					} catch(NoSuchElementException e){
						//If no inheritance relationship exists, do nothing
					}

					try{
						NodeList compositionNodeList = DocumentUtils.getXPathNodeList(docTemp.getDocumentElement(), config.getFesaCompositionPath());
						// At most 255 composed components fit. Index 255 or above throws
						// ArrayIndexOutOfBoundsException.
						String newClassNameC[] = new String[255];
						String newVersionC[] = new String[255];
						
						//Get list of composed components
						for (int i = 0; i < compositionNodeList.getLength(); i++) {
							Element compositionNode = (Element)compositionNodeList.item(i);
							Header newClassHeader = HeaderFactory.getInstance().newClassHeader(compositionNode);
							newClassNameC[i] = newClassHeader.getName();
							newVersionC[i] = newClassHeader.getVersion();
						}
						
						// An empty node list leaves the first slot null and ends the method.
						if(newClassNameC[0]==null){
							return;
						}
						
						//For composed components, we create one include for each component
						if (!newClassNameC[0].equals(currentClassName)
								|| !currentVersion.equals(newVersionC[0])) {	
							
							try{
								// Reuses the include left by the inheritance step, or creates and
								// places a new one when none exists.
								include = DocumentUtils.getXPathElement(docTemp.getDocumentElement(), config.getFesaIncludePath());
							}catch(NoSuchElementException e){
								//include does not exist, create a new one
								include = docTemp.createElement(config.getFesaInclude());
								NodeList list = docTemp.getDocumentElement().getElementsByTagName(config.getFesaInformation());
								if(list.getLength()>0)
								docTemp.getDocumentElement()
								.insertBefore(include, list.item(0));
							}
							
							for (int i = 0; i < compositionNodeList.getLength(); i++) {

								//Internal URL of the composed file
								Map<String,String> parametersC = new HashMap<String, String>();
								parametersC.put("className", newClassNameC[i]);
								parametersC.put("classVersion", ""+newVersionC[i]);
								final String composedViewNameC = FesaUtils.replaceParameters(FesaConstants.FESA_COMPOSED_VIEW_FILE, parametersC);
								final String xmlComposedViewC = GlobalPathSearchUtils
										.getClassXmlFolderAbsolute(
												((IFileEditorInput) this
														.getEditorInput()).getFile(),
														newClassNameC[i])
														+ File.separator + composedViewNameC;

								//Delivery URL of the composed file
								parametersC.clear();
								// The delivery path for composed views also takes the FESA release
								// and the class state, operational or development.
								parametersC.put(FesaConstants.FESA_RELEASE_PARAMETER, fesaClass.getFesaVersion());
								String state;
								if(fesaClass.isOperational()){
									state = FesaLabConstants.FESA_STATE_OPERATIONAL;
								}else{
									state = FesaLabConstants.FESA_STATE_DEVELOPMENT;
								}
								parametersC.put("STATE",state);
								parametersC.put(FesaConstants.FESA_DELIVERY_PATH_FESA_CLASS_NAME, newClassNameC[i]);
								parametersC.put(FesaConstants.FESA_DELIVERY_PATH_CPU, FesaPluginConfigurator.getDefault().getFesaConfigurator().getLabConfigurator().getCpu());
								parametersC.put(FesaConstants.FESA_DELIVERY_PATH_FESA_CLASS_VERSION, ""+newVersionC[i]);
								
								String folderC = FesaUtils.replaceParameters(FesaPluginConfigurator.getDefault().getFesaConfigurator().getLabConfigurator().getInheritanceViewsDirectory(), parametersC);
								String xmlComposedViewFullPathC = folderC + File.separator + composedViewNameC;
								
								ArrayList<String> hrefList = new ArrayList<String>();
								hrefList.add(xmlComposedViewC);
								hrefList.add(xmlComposedViewFullPathC);
								
								final Element xsiIncludeC = FesaPluginUtils.generateInclude(docTemp, hrefList);
								include.appendChild(xsiIncludeC);
							}
						}

					}catch(NoSuchElementException e){
						//If no composition relationship exists, do nothing
					}	
					
				} catch (XPathExpressionException e1) {
					LOGGER.error(e1.getMessage(), e1);
				} catch (FesaException e) {
					// Saving stops and shows the error.
					LOGGER.error(e.getMessage(), e);
					throw e;
				}

	}
}
