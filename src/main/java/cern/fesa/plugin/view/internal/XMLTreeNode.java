/*
 * Wraps a DOM element as a Swing tree node: the constructor builds child nodes for its element
 * children recursively, and toString gives the label.
 */
package cern.fesa.plugin.view.internal;

import javax.swing.tree.DefaultMutableTreeNode;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * A node of an XMLTreePanel: one DOM element, shown with its attributes and its text.
 */
public class XMLTreeNode extends DefaultMutableTreeNode {

	private static final long serialVersionUID = 1L;

	public XMLTreeNode(final Element element) {
		super(element);
		// Only element children become nodes; text, comments and other nodes are left out and
		// appear only in the label.
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				add(new XMLTreeNode((Element) n));
			}
		}
	}

	public Element getElement() {
		return (Element) getUserObject();
	}

	@Override
	public String toString() {
		final Element element = getElement();
		final StringBuilder label = new StringBuilder(element.getNodeName());
		final NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			label.append(' ').append(attributes.item(i).getNodeName()).append("=\"").append(attributes.item(i).getNodeValue())
					.append('"');
		}
		// Text is shown only on a leaf, trimmed: <value unit="A"> 12 </value> reads value
		// unit="A": 12. On a parent, getTextContent would mix in the children's text.
		if (getChildCount() == 0 && !element.getTextContent().trim().isEmpty()) {
			label.append(": ").append(element.getTextContent().trim());
		}
		return label.toString();
	}
}
