/* Stand-in for CDT, the C/C++ tooling of the Eclipse IDE (not rebuilt): only the members the FESA plug-in calls. */
package org.eclipse.cdt.managedbuilder.internal.core;

import org.eclipse.cdt.core.settings.model.ICProjectDescription;

public class ManagedProject
{
	private final ICProjectDescription description;

	public ManagedProject(final ICProjectDescription description)
	{
		this.description = description;
	}

	public ICProjectDescription getProjectDescription()
	{
		return description;
	}
}
