package cern.fesa.plugin.editor.autocomplete.internal;

import org.eclipse.swt.widgets.Item;
import org.eclipse.wst.xml.ui.internal.tabletree.XMLTableTreeViewer;
import org.w3c.dom.Node;

/**
 * Cell modifier of the design tree: reads and writes node values through the FESA tree content
 * helper shared with the content provider, so both agree on what the tree shows.
 */
public class FesaXMLCellModifier extends XMLTableTreeViewer.XMLCMCellModifier {

	private final FESATreeContentHelper treeContentHelper;

	private final FesaXMLTableTreeViewer viewer;

	public FesaXMLCellModifier(FESATreeContentHelper treeContentHelper, FesaXMLTableTreeViewer viewer) {
		// The WST modifier is an inner class of the viewer, so it is built on the viewer instance.
		viewer.super();
		this.treeContentHelper = treeContentHelper;
		this.viewer = viewer;
	}

	@Override
	public boolean canModify(Object element, String property) {
		return element instanceof Node && treeContentHelper.isEditable((Node) element) && super.canModify(element, property);
	}

	@Override
	public Object getValue(Object element, String property) {
		String value = element instanceof Node ? treeContentHelper.getNodeValue((Node) element) : null;
		return value != null ? value : "";
	}

	@Override
	public void modify(Object element, String property, Object value) {
		Node node = (Node) ((Item) element).getData();
		if (value != null && !value.toString().equals(treeContentHelper.getNodeValue(node))) {
			treeContentHelper.setNodeValue(node, value.toString(), viewer.getControl().getShell());
		}
	}
}
