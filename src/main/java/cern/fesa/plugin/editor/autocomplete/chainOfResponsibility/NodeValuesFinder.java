/*
 * One link of a chain of finders. Each finder computes its own values for a node and hands the
 * node to the next link only when its list is empty.
 */
package cern.fesa.plugin.editor.autocomplete.chainOfResponsibility;

import cern.fesa.model.FesaException;

import java.io.IOException;
import java.util.List;

import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public abstract class NodeValuesFinder {

	protected NodeValuesFinder next;

	public List<String> getPossibleValues(final Node aNode) throws FesaException, SAXException, IOException {
		final List<String> result = internalPossibleValues(aNode);

		// internalPossibleValues must return a list, never null, because isEmpty is called on it.
		// When no link finds values, the last link's empty list is returned.
		if (!result.isEmpty())
			return result;

		if (next != null) {
			return next.getPossibleValues(aNode);
		}
		return result;
	}

	public abstract List<String> internalPossibleValues(final Node aNode) throws FesaException, SAXException, IOException;

  public NodeValuesFinder getNext() {
    return next;
  }

  public void setNext(final NodeValuesFinder next) {
    this.next = next;
  }
}
