/*
 * Table-tree content provider whose children come from a supplied FESATreeContentHelper, so hidden
 * attributes never appear.
 */
package cern.fesa.plugin.editor.autocomplete.internal;

import org.eclipse.wst.xml.ui.internal.tabletree.XMLTableTreeContentProvider;

public class FESAXMLTableTreeContentProvider extends XMLTableTreeContentProvider {

	private FESATreeContentHelper treeContentHelper;

	public FESAXMLTableTreeContentProvider(FESATreeContentHelper treeContentHelper) {
		this.treeContentHelper = treeContentHelper;
	}

	@Override
	public Object[] getChildren(Object parent) {
		super.getChildren(parent);
		// The returned array is the helper's filtered list, not the superclass result.
		return treeContentHelper.getChildren(parent);
	}
}
