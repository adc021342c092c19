/*
 * Suggests version numbers for a class reference in the edited document. The node's element must
 * sit under one of four configured parent elements: inheritance, association, composition or
 * deploy-unit class. The element's own name then decides whether major, minor or tiny versions are
 * wanted. The class name is read from the same parent. Each class of that name in the project
 * list, then in the delivered list, adds its version as text. An empty result lets the chain try
 * the next finder.
 */
package cern.fesa.plugin.editor.autocomplete.chainOfResponsibility;

import cern.fesa.controllayer.FesaConfigurator;
import cern.fesa.model.DocumentUtils;
import cern.fesa.model.FesaClass;
import cern.fesa.model.FesaException;
import cern.fesa.plugin.view.FesaConsoleView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ClassVersionFinder extends ClassAbstractFinder {

	@Override
	public List<String> internalPossibleValues(final Node aNode) throws FesaException {

		final List<String> result = new ArrayList<String>();
		final Element element = getElement(aNode);

		final FesaConfigurator conf = FesaConfigurator.getInstance();
		// Only elements whose parent has one of these configured names get versions; for any other
		// parent the empty list is returned at once.
		final String[] matchingArray = new String[] { 
				conf.getFesaInheritance(), 
				conf.getFesaAssociation(),
				conf.getFesaComposition(), 
				conf.getDeployUnitClassElementRelativePath()
		};
		
		final List<String> matchingElements = Arrays.asList(matchingArray);

		final String parentName = element.getParentNode().getNodeName();
		if (matchingElements.contains(parentName)) {

			try {					
				final String className = conf.getClassNameRelativePath();
				final String majorVersion = conf.getClassMajorVersionRelativePath();
				final String minorVersion = conf.getClassMinorVersionRelativePath();
				final String tinyVersion = conf.getClassTinyVersionRelativePath();
				
				final String nodeName = element.getNodeName();
				// The class whose versions are listed is the value the parent holds under the
				// class-name path, so a version field is completed for the class named in the same
				// reference.
				final String soughtClassName = DocumentUtils.getElementValue(element.getParentNode(), className);
				
				// updateClasses is called only inside a matching branch, so an element that is
				// none of the three version fields never triggers a reload.
				if (nodeName.equals(majorVersion)) {
					updateClasses();
					
					// There is no duplicate check: if the project has class X at major 2 and the
					// delivered list has X at 2 and 3, the result is 2, 2, 3 in that order.
					findMajorVersions(getClassesInProject(), soughtClassName, result);
					findMajorVersions(getDeliveredClasses(), soughtClassName, result);

				} else if (nodeName.equals(minorVersion)) {
					updateClasses();
					
					findMinorVersions(getClassesInProject(), soughtClassName, result);
					findMinorVersions(getDeliveredClasses(), soughtClassName, result);
					
				} else if (nodeName.equals(tinyVersion)) {
					updateClasses();
					
					findTinyVersions(getClassesInProject(), soughtClassName, result);
					findTinyVersions(getDeliveredClasses(), soughtClassName, result);
				}

			} catch (Exception e) {
				// Any exception is printed to the FESA console instead of propagated, and the
				// values gathered until then are returned.
				FesaConsoleView.getDefault().println(e.getMessage());
			}
		}
		return result;

	}

	/**
	 * @param classes the classes
	 * @param className the name of the searched class
	 * @param values the list for values
	 */
	private void findMajorVersions(List<FesaClass> classes, String className, List<String> values) {
		// Matches by exact, case-sensitive name and appends to the caller's list, so one list
		// collects both the project and the delivered passes.
		for (FesaClass f : classes) {
			if (className.equals(f.getName())) {
				values.add(String.valueOf(f.getMajorVersion()));
			}
		}
	}

	/**
	 * @param classes the classes
	 * @param className the name of the searched class
	 * @param values the list for values
	 */
	private void findMinorVersions(List<FesaClass> classes, String className, List<String> values) {
		// Same matching as findMajorVersions, adding the minor version instead.
		for (FesaClass f : classes) {
			if (className.equals(f.getName())) {
				values.add(String.valueOf(f.getMinorVersion()));
			}
		}
	}

	/**
	 * @param classes the classes
	 * @param className the name of the searched class
	 * @param values the list for values
	 */
	private void findTinyVersions(List<FesaClass> classes, String className, List<String> values) {
		// Same matching as findMajorVersions, adding the tiny version instead.
		for (FesaClass f : classes) {
			if (className.equals(f.getName())) {
				values.add(String.valueOf(f.getTinyVersion()));
			}
		}
	}

}
