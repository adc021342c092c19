/*
 * Builds the child list for the XML table tree by taking the superclass children and dropping each
 * attribute whose name is in the lab configurator's hidden list, keeping all other nodes in order.
 */
package cern.fesa.plugin.editor.autocomplete.internal;

import cern.fesa.plugin.core.FesaPluginConfigurator;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.wst.xml.ui.internal.tabletree.TreeContentHelper;
import org.w3c.dom.Attr;

public class FESATreeContentHelper extends TreeContentHelper {

	@Override
	public Object[] getChildren(Object parent) {
		// get the content tree
		List<Object> result = new ArrayList<Object>();
		Object[] children = super.getChildren(parent);

		// get the list of attributes to be suppressed
		List<String> hiddenAttributes = FesaPluginConfigurator.getDefault()
				.getFesaConfigurator().getLabConfigurator()
				.getHiddenAttributes();

		// remove the attribute to be suppressed
		for (Object node : children) {
			if (node instanceof Attr) {
				Attr attribute = (Attr) node;
				// Matching is on the exact attribute name; nodes that are not attributes always
				// pass through unchanged.
				if (!hiddenAttributes.contains(attribute.getName()))
					result.add(node);
			} else {
				result.add(node);
			}
		}

		return result.toArray(new Object[result.size()]);
	}

}
