package cern.fesa.plugin.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;

/**
 * The FESA class project and deploy-unit project natures: they mark a project as FESA's, and
 * configure nothing.
 */
public class FesaProjectNature implements IProjectNature
{
	private IProject project;

	public void configure() throws CoreException
	{
	}

	public void deconfigure() throws CoreException
	{
	}

	public IProject getProject()
	{
		return project;
	}

	public void setProject(final IProject project)
	{
		this.project = project;
	}
}
