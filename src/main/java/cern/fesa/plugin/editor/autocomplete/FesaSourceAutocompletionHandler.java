/*
 * Content assist processor for the source view of a FESA document. It decides from the text
 * regions around the cursor whether an element value or an empty attribute value is being
 * completed, finds the matching element in the current editor's temporary model, and asks
 * NodeValueFindersController for proposals. Non-element nodes and cases without values are passed
 * to a wrapped XML content assist processor.
 */
package cern.fesa.plugin.editor.autocomplete;

import cern.fesa.controllayer.FesaUtils;
import cern.fesa.model.FesaModel;
import cern.fesa.plugin.core.FesaPluginConfigurator;
import cern.fesa.plugin.editor.autocomplete.chainOfResponsibility.NodeValueFindersController;
import cern.fesa.plugin.utils.FesaPluginUtils;
import cern.fesa.utils.ServiceLocator;

import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.TransformerException;

import org.apache.log4j.Logger;
import org.apache.xpath.XPathAPI;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocumentRegion;
import org.eclipse.wst.sse.core.internal.provisional.text.ITextRegion;
import org.eclipse.wst.sse.core.internal.provisional.text.ITextRegionList;
import org.eclipse.wst.sse.ui.internal.contentassist.ContentAssistUtils;
import org.eclipse.wst.sse.ui.internal.contentassist.CustomCompletionProposal;
import org.eclipse.wst.xml.core.internal.regions.DOMRegionContext;
import org.eclipse.wst.xml.ui.internal.contentassist.XMLStructuredContentAssistProcessor;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * 
 * Auto-completion handler. This is the main class implementing this behavior
 */
public class FesaSourceAutocompletionHandler implements IContentAssistProcessor {

	private static final Logger LOGGER = Logger.getLogger(FesaSourceAutocompletionHandler.class);

	/**
	 * The wrapped processor supplies the default XML proposals and the auto-activation characters.
	 */
	private XMLStructuredContentAssistProcessor internalProcessor;

	public FesaSourceAutocompletionHandler(ContentAssistant assistant, String partitionTypeID, ITextViewer viewer) {
		this.internalProcessor = new XMLStructuredContentAssistProcessor(assistant, partitionTypeID, viewer);
	}

	/**
	 * {@inheritDoc}
	 */
	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
		List<ICompletionProposal> proposals = new ArrayList<ICompletionProposal>();
		// Without a current FESA editor an empty array is returned.
		if(FesaPluginConfigurator.getDefault().getCurrentFesaEditor()!=null){
			final FesaModel fesaDocument = FesaPluginConfigurator.getDefault().getCurrentFesaEditor().getTmpFesaModel();
			Node node = (Node) ContentAssistUtils.getNodeAt(viewer, offset);
			IStructuredDocumentRegion region = ContentAssistUtils.getStructuredDocumentRegion(viewer, offset);
			ITextRegionList openRegions = region.getRegions();
			ITextRegion attributeValue = null;
			String attributeName = null;
			// The first attribute name is kept until its value turns out to be non-empty; an empty
			// value ("") ends the scan. Example: for <x a="1" b=""> the name a is dropped because
			// of "1", and b is kept with its empty value region.
			for (int i = 0; i < openRegions.size(); i++) {
				if (openRegions.get(i).getType().equals(DOMRegionContext.XML_TAG_ATTRIBUTE_NAME) && attributeName == null)
					attributeName = region.getText(openRegions.get(i));
				if (openRegions.get(i).getType().equals(DOMRegionContext.XML_TAG_ATTRIBUTE_VALUE)) {
					if (!region.getText(openRegions.get(i)).equals("\"\""))
						attributeName = null;
					else {
						attributeValue = openRegions.get(i);
						break;
					}
				}
			}
			Element element = null;
			if (node instanceof Element) {
				try {
					final String xpath = FesaUtils.getPathElementsAndAttributes(node);
					element = (Element)XPathAPI.selectSingleNode(fesaDocument.getXmlContent(), xpath);

				} catch (TransformerException e) {
					LOGGER.error(e.getMessage(), e);
					FesaPluginUtils.showMessage(e.getMessage());
				}
			} else {
				// Positions outside an element, such as text or comment nodes, get the default XML
				// proposals.
				return this.internalProcessor.computeCompletionProposals(viewer, offset);
			}
			if (element == null)
				return proposals.toArray(new ICompletionProposal[proposals.size()]);
			try {
				final NodeValueFindersController controller = ServiceLocator.getService(
						NodeValueFindersController.class);
				String[] values = null;
				int replacementOffset = 0;
				if (attributeName == null) {
					values = controller.getValuesForNode(fesaDocument, element);
					// Element values are inserted at the start of the document region under the
					// cursor.
					replacementOffset = region.getStart();
				} else {
					// An attribute the element does not carry, or one with no value yet, leaves
					// values null and falls back to the default proposals.
					if (element.hasAttribute(attributeName) && attributeValue != null) {
						values = controller.getValuesForNode(fesaDocument, element.getAttributeNode(attributeName));
						// The extra 1 skips the opening quote. Example: a region starting at 100
						// with a value region at relative offset 12 inserts at 113, between the
						// quotes.
						replacementOffset = region.getStart() + attributeValue.getStart()+1;
					}
				}
				if (values != null && values.length > 0) {
					for (String v : values) {
						// Each proposal inserts its value without replacing text, puts the cursor
						// one character past the inserted value and uses relevance 400.
						CustomCompletionProposal prop = new CustomCompletionProposal(v, replacementOffset, 0, v.length()+1, null, v, null, "",
								400);
						proposals.add(prop);
					}
				}else{
					// An empty or null value set falls back to the default XML proposals instead
					// of returning nothing.
					return this.internalProcessor.computeCompletionProposals(viewer, offset);
				}
			} catch (Exception e) {
				LOGGER.error(e.getMessage(), e);
				// A failure in the value finders is shown to the user, and the proposals collected
				// so far are returned.
				FesaPluginUtils.showMessage("Exception: " + e.getMessage());
			}
		}
		return proposals.toArray(new ICompletionProposal[proposals.size()]);
	}

	/**
	 * {@inheritDoc}
	 */
	public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
		// No context information is provided.
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	public char[] getCompletionProposalAutoActivationCharacters() {
		// Auto-activation follows the wrapped XML processor, so proposals pop up on the same
		// characters as in plain XML editing.
		return this.internalProcessor.getCompletionProposalAutoActivationCharacters();
	}

	/**
	 * {@inheritDoc}
	 */
	public char[] getContextInformationAutoActivationCharacters() {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getErrorMessage() {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	public IContextInformationValidator getContextInformationValidator() {
		return null;
	}
}
