/* Stand-in for CDT, the C/C++ tooling of the Eclipse IDE (not rebuilt): only the members the FESA plug-in calls. */
package org.eclipse.cdt.internal.core.settings;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionManager;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionWorkspacePreferences;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

/** Project descriptions kept in memory by project name. */
public class CProjectDescriptionManager implements ICProjectDescriptionManager
{
	private final Map<String, ICProjectDescription> descriptions = new HashMap<String, ICProjectDescription>();
	private int configurationRelations;

	@Override
	public synchronized ICProjectDescription createProjectDescription(final IProject project, final boolean loadIfExists)
	{
		final ICProjectDescription existing = descriptions.get(project.getName());
		// The stored object itself is returned, so edits apply at once, whereas CDT returns a
		// writable copy whose changes count only after setProjectDescription.
		return loadIfExists && existing != null ? existing : new CProjectDescription();
	}

	@Override
	public synchronized void setProjectDescription(final IProject project, final ICProjectDescription description)
	{
		descriptions.put(project.getName(), description);
	}

	public synchronized ICProjectDescription getProjectDescription(final IProject project)
	{
		return descriptions.get(project.getName());
	}

	@Override
	public ICProjectDescriptionWorkspacePreferences getProjectDescriptionWorkspacePreferences(final boolean write)
	{
		return new ICProjectDescriptionWorkspacePreferences()
		{
			private int relations = configurationRelations;

			@Override
			public void setConfigurationRelations(final int status)
			{
				relations = status;
			}

			@Override
			public int getConfigurationRelations()
			{
				return relations;
			}
		};
	}

	@Override
	public boolean setProjectDescriptionWorkspacePreferences(final ICProjectDescriptionWorkspacePreferences prefs,
			final boolean updateProjects, final IProgressMonitor monitor)
	{
		// updateProjects and monitor are ignored here, unlike CDT, which with updateProjects set
		// also updates existing projects.
		final boolean changed = configurationRelations != prefs.getConfigurationRelations();
		configurationRelations = prefs.getConfigurationRelations();
		return changed;
	}
}
