/*
 * One lazily created shared instance answers every workbench attribute test by checking whether a
 * FesaFile's name contains the class extension.
 */
package cern.fesa.plugin.view.workspace.actionfilter;

import cern.fesa.controllayer.FesaConstants;
import cern.fesa.plugin.view.workspace.model.FesaFile;

import org.eclipse.ui.IActionFilter;

public class DesignActionFilter implements IActionFilter {

	public static final String DESIGN_NAME = "designname";
	private static DesignActionFilter singleton = null;

	public static DesignActionFilter getSingleton() {
		if (singleton == null)
			singleton = new DesignActionFilter();
		return singleton;
	}

	public boolean testAttribute(Object target, String name, String value) {
		// Any other target type makes the cast throw ClassCastException.
		FesaFile file = (FesaFile) target;
		if (!file.fileName().contains(FesaConstants.CLASS_EXTENSION))
			return false;
		return true;
	}
}
