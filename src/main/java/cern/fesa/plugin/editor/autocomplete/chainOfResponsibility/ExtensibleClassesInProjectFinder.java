/*
 * Suggests the names of classes that can be inherited from, for the class-name element under an
 * inheritance entry. Project classes are scanned first, then delivered ones. A name is kept only
 * if it is extensible, is not yet listed and is not the class being edited.
 */
package cern.fesa.plugin.editor.autocomplete.chainOfResponsibility;

import cern.fesa.controllayer.FesaConfigurator;
import cern.fesa.model.FesaClass;
import cern.fesa.model.FesaException;
import cern.fesa.plugin.view.FesaConsoleView;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ExtensibleClassesInProjectFinder extends ClassAbstractFinder {

	@Override
	public List<String> internalPossibleValues(final Node aNode) throws FesaException {

		final List<String> result = new ArrayList<String>();

		final Element element = getElement(aNode);
		final FesaConfigurator configurator = FesaConfigurator.getInstance();
		final String fesaInheritance = configurator.getFesaInheritance();
		final String classNameRelativePath = configurator.getClassNameRelativePath();

		final String parentName = element.getParentNode().getNodeName();
		final String nodeName = element.getNodeName();

		// Only the inheritance parent qualifies here, unlike the association and composition
		// finder; any other element yields an empty list for the next finder.
		if (parentName.equals(fesaInheritance) && nodeName.equals(classNameRelativePath)) {
			try {
				updateClasses();

				// parse current project classes
				findExtensibleClasses(getClassesInProject(), result);
				// parse delivered classes
				findExtensibleClasses(getDeliveredClasses(), result);
				
				
			} catch (final Exception e) {
				FesaConsoleView.getDefault().println(e.getMessage());
				// The exception is printed to the FESA console and the partial list is returned,
				// as on the normal path.
				return result;
			}

		}

		return result;
	}

	/**
	 * Find the extensible classes, i.e. the classes for which isExtensible() is true
	 *
	 * @param classes list of FESA classes
	 * @param values the list for values
	 */
	private void findExtensibleClasses(final List<FesaClass> classes, final List<String> values) {
		final String fesaClassName = getCurrentFesaClassName();

		for (final FesaClass f : classes) {
			final String newClassName = f.getName();

			// Example: project classes A (extensible) and B (not), delivered A and C (extensible),
			// editing C: the result is only A, taken once.
			if (!values.contains(newClassName) && !fesaClassName.equals(newClassName) && f.isExtensible()) {
				values.add(newClassName);
			}
		}
	}

}
