/*
 * Suggests the names of other FESA classes for the class-name element of an association,
 * composition or deploy-unit class entry. Names from the project list come first, then delivered
 * ones. Each name appears once, and the class being edited is left out.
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

/**
 * FESA classes finder in project
 */
public class ClassesInProjectFinder extends ClassAbstractFinder {

	@Override
	public List<String> internalPossibleValues(final Node aNode) throws FesaException {

		final List<String> result = new ArrayList<String>();

		final Element element = getElement(aNode);
		final FesaConfigurator configurator = FesaConfigurator.getInstance();
		final String association = configurator.getFesaAssociation();
		final String composition = configurator.getFesaComposition();
		final String className = configurator.getClassNameRelativePath();
		final String duClassElement = configurator.getDeployUnitClassElementRelativePath();

		final String parentName = element.getParentNode().getNodeName();
		final String nodeName = element.getNodeName();

		// Both tests are needed: the parent picks the kind of reference, and the node name picks
		// its class-name field. In every other case the empty result passes the request down the
		// chain.
		if ((parentName.equals(association) || parentName.equals(composition) || parentName.equals(duClassElement)) && nodeName.equals(className)) {
			try {
				updateClasses();

				findClasses(getClassesInProject(), result);
				findClasses(getDeliveredClasses(), result);

			} catch (final Exception e) {
				FesaConsoleView.getDefault().println(e.getMessage());
				// Returning here gives the same partial list as falling through, so an error never
				// reaches the caller.
				return result;
			}

		}

		return result;
	}

	/**
	 * Find FESA classes
	 *
	 * @param classes
	 *            list of FESA classes
	 * @param values
	 *            the list for values
	 */
	private void findClasses(final List<FesaClass> classes, final List<String> values) {
		final String fesaClassName = getCurrentFesaClassName();

		for (final FesaClass f : classes) {
			final String newClassName = f.getName();

			// Example: the project holds A and B, the delivered list holds B and C, and A is being
			// edited. The result is B, C, because A is the current class and the second B is
			// already present.
			if (!values.contains(newClassName) && !fesaClassName.equals(newClassName)) {
				values.add(newClassName);
			}
		}
	}

}
