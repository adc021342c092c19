/*
 * Builds the property sheet descriptors for the design view of a FESA document. The element being
 * edited is located again in the current editor's temporary model through its path of elements and
 * attributes. NodeValueFindersController then supplies the allowed values for that element's value
 * or for the named attribute. A non-empty value set becomes a drop-down choice; otherwise the
 * default descriptor of the base factory is used.
 */
package cern.fesa.plugin.editor.autocomplete;

import cern.fesa.controllayer.FesaUtils;
import cern.fesa.model.FesaModel;
import cern.fesa.plugin.core.FesaPluginConfigurator;
import cern.fesa.plugin.editor.FesaEditor;
import cern.fesa.plugin.editor.autocomplete.chainOfResponsibility.NodeValueFindersController;
import cern.fesa.plugin.utils.FesaPluginUtils;
import cern.fesa.utils.ServiceLocator;

import org.apache.log4j.Logger;
import org.apache.xpath.XPathAPI;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.wst.xml.core.internal.contentmodel.CMNode;
import org.eclipse.wst.xml.ui.internal.properties.EnumeratedStringPropertyDescriptor;
import org.eclipse.wst.xml.ui.internal.tabletree.XMLTableTreePropertyDescriptorFactory;
import org.w3c.dom.Element;

/**
 * Property handler for XML documents. It shows proposal only when inside
 * specific cases, defined by the specification
 * 
 */
public class FesaDesignAutocompletionHandler extends XMLTableTreePropertyDescriptorFactory {

	private static final Logger LOGGER = Logger.getLogger(FesaDesignAutocompletionHandler.class);

	/**
	 * A name equal to this constant asks for values of the element itself rather than of one of
	 * its attributes.
	 */
	private static final String ELEMENT_VALUE_NAME = HACK;

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected IPropertyDescriptor createPropertyDescriptorHelper(final String name, final Element element, final CMNode cmNode) {
		LOGGER.debug("Entering with name=" + name + ", element=" + element.getNodeName() + "...");
		
		final FesaEditor editor =  FesaPluginConfigurator.getDefault().getCurrentFesaEditor();
		if(editor!=null){
			try {
				final FesaModel fesaDocument = editor.getTmpFesaModel();
				String xpath = FesaUtils.getPathElementsAndAttributes(element);
				LOGGER.debug("XPath: " + xpath);
				// The lookup runs on the editor's temporary model, not on the node passed in, so
				// the value finders see that model's nodes.
				Element newElement = (Element)XPathAPI.selectSingleNode(fesaDocument.getXmlContent(), xpath);
				if (newElement != null) {
					String[] values = null;
					final NodeValueFindersController controller = ServiceLocator.getService(
							NodeValueFindersController.class);
					if (name.equals(FesaDesignAutocompletionHandler.ELEMENT_VALUE_NAME)) {
						values = controller.getValuesForNode(fesaDocument, newElement);
					} else if (newElement.hasAttribute(name)) {
						values = controller.getValuesForNode(fesaDocument, newElement.getAttributeNode(name));
					}

					if (values != null && values.length > 0) {
						LOGGER.debug("Returning with some values");
						// The values become a fixed list of choices, with the property name as
						// both id and display name.
						return new EnumeratedStringPropertyDescriptor(name, name, values);
					}
				}
			} catch (Exception e) {
				LOGGER.error(e.getMessage(), e);
				FesaPluginUtils.showMessage(e.getMessage());
				LOGGER.debug("Returning with null");
				// After any failure the message is shown to the user and no descriptor is
				// returned, not even the default one.
				return null;
			}
		}
		LOGGER.debug("Asking parent");
		// Reached when there is no current FESA editor, no matching element or no values.
		return super.createPropertyDescriptorHelper(name, element, cmNode);
	}

}
