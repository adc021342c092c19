/*
 * One lazily created shared instance whose attribute test ignores its arguments and answers false
 * for every target, name and value.
 */
package cern.fesa.plugin.view.workspace.actionfilter;

import org.eclipse.ui.IActionFilter;

public class ProjectActionFilter implements IActionFilter 
{
	public static final String PROJECT_NAME = "projectfilter";
	private static ProjectActionFilter singleton = null;
	
	public static ProjectActionFilter getSingleton()
	{
		if (singleton == null)
		{
			singleton = new ProjectActionFilter();
		}
		return singleton;
	}

	@Override
	public boolean testAttribute(Object target, String name, String value)
	{
		return false;
	}
}
