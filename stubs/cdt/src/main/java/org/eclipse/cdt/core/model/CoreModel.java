/* Stand-in for CDT, the C/C++ tooling of the Eclipse IDE (not rebuilt): only the members the FESA plug-in calls. */
package org.eclipse.cdt.core.model;

import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionManager;
import org.eclipse.cdt.internal.core.settings.CProjectDescriptionManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class CoreModel
{
	private static final CoreModel DEFAULT = new CoreModel();
	private final CProjectDescriptionManager manager = new CProjectDescriptionManager();

	public static CoreModel getDefault()
	{
		return DEFAULT;
	}

	public ICModel getCModel()
	{
		return name -> new ICProject()
		{
			@Override
			public String getElementName()
			{
				return name;
			}

			@Override
			public void save(final IProgressMonitor monitor, final boolean force)
			{
			}
		};
	}

	/** The stored description of the project, null when it has none. */
	public ICProjectDescription getProjectDescription(final IProject project)
	{
		return manager.getProjectDescription(project);
	}

	public void setProjectDescription(final IProject project, final ICProjectDescription description) throws CoreException
	{
		manager.setProjectDescription(project, description);
	}

	public ICProjectDescriptionManager getProjectDescriptionManager()
	{
		return manager;
	}
}
