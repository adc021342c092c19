/*
 * One lazily created shared instance answers every workbench attribute test by checking whether a
 * FesaFile's name contains the instantiate extension.
 */
package cern.fesa.plugin.view.workspace.actionfilter;

import cern.fesa.controllayer.FesaConstants;
import cern.fesa.plugin.view.workspace.model.FesaFile;

import org.eclipse.ui.IActionFilter;

public class InstanceActionFilter implements IActionFilter {
	
	public static final String INSTANCE_NAME = "instancename";
	private static InstanceActionFilter singleton = null;

	public static InstanceActionFilter getSingleton() {
		if (singleton == null)
			singleton = new InstanceActionFilter();
		return singleton;
	}

	public boolean testAttribute(Object target, String name, String value) {
		FesaFile file = (FesaFile) target;
		// Name and value are unused; a match anywhere in the name counts.
		if (!file.fileName().contains(FesaConstants.INSTANTIATE_EXTENSION))
			return false;
		return true;
	}
}
