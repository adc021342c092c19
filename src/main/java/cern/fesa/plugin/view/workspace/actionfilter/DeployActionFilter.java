/*
 * One lazily created shared instance answers every workbench attribute test by checking whether a
 * FesaFile's name contains the deploy extension.
 */
package cern.fesa.plugin.view.workspace.actionfilter;

import cern.fesa.controllayer.FesaConstants;
import cern.fesa.plugin.view.workspace.model.FesaFile;

import org.eclipse.ui.IActionFilter;

public class DeployActionFilter implements IActionFilter
{
	public static final String DEPLOY_NAME = "deployname";
	private static DeployActionFilter singleton = null;

	public static DeployActionFilter getSingleton()
	{
		if (singleton == null)
		{
			singleton = new DeployActionFilter();
		}
		return singleton;
	}

	@Override
	public boolean testAttribute(Object target, String name, String value)
	{
		FesaFile file = (FesaFile) target;
		// Name and value are ignored; a match anywhere in the name counts.
		if (!file.fileName().contains(FesaConstants.DEPLOY_EXTENSION))
		{
			return false;
		}
		return true;
	}
}
