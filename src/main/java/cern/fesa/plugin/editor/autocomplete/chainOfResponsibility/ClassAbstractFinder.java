/*
 * Base for the autocomplete finders that suggest FESA class names or versions. Subclasses call
 * updateClasses before reading getClassesInProject and getDeliveredClasses. updateClasses refills
 * both lists from the workspace folder and from the class management for the edited model's FESA
 * version, at most once per ten seconds, so the lists act as a cache kept per finder instance.
 * getElement maps the DOM node being completed to an element, and getCurrentFesaClassName lets
 * subclasses leave out the class being edited.
 */
package cern.fesa.plugin.editor.autocomplete.chainOfResponsibility;

import cern.fesa.controllayer.IFesaClassManagement;
import cern.fesa.model.FesaClass;
import cern.fesa.model.FesaModel;
import cern.fesa.plugin.core.FesaPluginConfigurator;
import cern.fesa.plugin.editor.FesaEditor;
import cern.fesa.plugin.utils.FesaPluginUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.ui.IFileEditorInput;
import org.springframework.util.Assert;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class ClassAbstractFinder extends NodeValuesFinder {
	
	private static final Logger LOGGER = Logger.getLogger(ClassAbstractFinder.class);
	
	private final List<FesaClass> classesInProject = new ArrayList<FesaClass>();
	private final List<FesaClass> classesDelivered = new ArrayList<FesaClass>();
	/**
	 * Time in milliseconds of the last reload; it starts at 0, so the first updateClasses call
	 * always reloads.
	 */
	private long timeStamp;

	/**
	 * Reload FESA classes, at most once every 10 seconds
	 */
	protected void updateClasses() {
		final long currentTimeStamp = System.currentTimeMillis();

		// Example: last reload stamped at 1000 ms and a call at 9000 ms gives 8000, so there is no
		// reload; a call at 12000 ms gives 11000, so it reloads. The stamp is taken after the
		// reload, so the ten seconds count from its end, and it is set even when the reload logged
		// an error.
		if (currentTimeStamp - timeStamp > 10000) {
			updateClassesInWorkspace();
			timeStamp = System.currentTimeMillis();
		}
	}

	/**
	 * Load the classes of the workspace and the delivered classes
	 */
	private void updateClassesInWorkspace() {
		final FesaPluginConfigurator plugin = FesaPluginConfigurator.getDefault();
		final FesaEditor currentFesaEditor = plugin.getCurrentFesaEditor();
		final IFileEditorInput input = (IFileEditorInput) currentFesaEditor.getEditorInput();

		final IWorkspaceRoot root = input.getFile().getWorkspace().getRoot();
		// Both lists are emptied before filling, so a failing load leaves them empty or partly
		// filled rather than holding the previous entries.
		classesInProject.clear();
		classesDelivered.clear();

		try {
			classesInProject.addAll(FesaPluginUtils.getClassesInWorkspace(root.getLocation().toFile()));
			final IFesaClassManagement classManagement = plugin.getFesaConfigurator().getClassManagement();
			final String fesaVersion = currentFesaEditor.getTmpFesaModel().getFesaVersion();
			final List<FesaClass> list = classManagement.getFesaClasses(fesaVersion);
			// A null list from the class management leaves the delivered list empty.
			if (list != null) {
				classesDelivered.addAll(list);
			}
		} catch (final Exception e) {
			// Errors are logged and shown in a message instead of thrown, so updateClasses returns
			// normally and the lists may simply be empty.
			LOGGER.error(e.getMessage(), e);
			FesaPluginUtils.showMessage(e.getMessage());
		}
	}

	protected List<FesaClass> getClassesInProject() {
		// Read-only views over the cached lists; subclasses cannot add to or clear them, only
		// updateClassesInWorkspace does.
		return Collections.unmodifiableList(classesInProject);
	}

	protected List<FesaClass> getDeliveredClasses() {
		return Collections.unmodifiableList(classesDelivered);
	}

	protected String getCurrentFesaClassName() {
		final FesaModel model = FesaPluginConfigurator.getDefault().getCurrentFesaEditor().getTmpFesaModel();

		// Stays empty when the edited model is not a FesaClass.
		String currentClassName = "";
		if (model instanceof FesaClass) {
			final FesaClass fesaClass = (FesaClass) model;
			currentClassName = fesaClass.getName();
		}
		return currentClassName;
	}

	/**
	 * Retrieve the Element holding aNode.
	 *
	 * @param aNode the node for which we need the element.
	 * @return the element holding aNode
	 */
	protected Element getElement(final Node aNode) {

		Assert.notNull(aNode, "The given node cannot be null");

		final Element element;
		// For an attribute, the owner element is returned, so subclasses test the element that
		// carries the attribute. Any node type other than Attr or Element, such as text, is
		// rejected with IllegalArgumentException, as is null through the Assert above.
		if (aNode instanceof Attr) {
			final Attr attr = (Attr) aNode;
			element = attr.getOwnerElement();
		} else if (aNode instanceof Element) {
			element = (Element) aNode;
		} else {
			throw new IllegalArgumentException("Unsupported Node type: " + aNode.getNodeType());
		}

		return element;
	}
}
