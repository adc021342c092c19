/*
 * Turns a node into completion proposals. The finder chain is asked first. If it yields nothing
 * and the node is an attribute, the key-ref values that the document's XSD schema offers for that
 * attribute are used. The result is null when neither source has values.
 */
package cern.fesa.plugin.editor.autocomplete.chainOfResponsibility;

import cern.fesa.model.FesaException;
import cern.fesa.model.FesaModel;
import cern.fesa.model.FesaXSDSchema;

import java.io.IOException;
import java.util.List;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Attr;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class NodeValueFindersController {

	private NodeValuesFinder chainOfResponsibility;

	public String[] getValuesForNode(FesaModel fesaDocument, Node node) throws FesaException, TransformerException, SAXException, IOException {
		String[] result = null;
		// setChainOfResponsibility must have been called first, since the chain field is null
		// until then.
		List<String> values = chainOfResponsibility.getPossibleValues(node);
		if (values != null && values.size() > 0) {
			result = values.toArray(new String[values.size()]);
		} else if (node instanceof Attr) {
			final FesaXSDSchema schema = fesaDocument.getSchema();
			if (schema != null) {
				// Reached only for attributes; elements with no chain values fall straight through
				// to the null result.
				String[] pos = schema.getKeyRefPossibleValues((Attr) node);
				if (pos != null) {
					result = pos;
				}
			}
		}
		return result;
	}

	/**
	 * @param aNodeValueFinder a NodeValuesFinder
	 */
	public void setChainOfResponsibility(NodeValuesFinder aNodeValueFinder) {
		chainOfResponsibility = aNodeValueFinder;
	}
}
