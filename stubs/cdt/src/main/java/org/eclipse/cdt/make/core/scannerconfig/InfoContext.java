/* Stand-in for CDT, the C/C++ tooling of the Eclipse IDE (not rebuilt): only the members the FESA plug-in calls. */
package org.eclipse.cdt.make.core.scannerconfig;

import org.eclipse.core.resources.IProject;

public class InfoContext
{
	private final IProject project;

	public InfoContext(final IProject project)
	{
		this.project = project;
	}

	public IProject getProject()
	{
		return project;
	}
}
