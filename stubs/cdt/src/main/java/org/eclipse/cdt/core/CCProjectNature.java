/* Stand-in for CDT, the C/C++ tooling of the Eclipse IDE (not rebuilt): only the members the FESA plug-in calls. */
package org.eclipse.cdt.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/** The C and C++ project natures. */
public class CCProjectNature implements IProjectNature
{
	public static final String CC_NATURE_ID = CCorePlugin.PLUGIN_ID + ".ccnature";

	private IProject project;

	/** Adds the C++ nature, and the C nature it builds on, to the project. */
	public static void addCCNature(final IProject project, final IProgressMonitor monitor) throws CoreException
	{
		final IProjectDescription description = project.getDescription();
		final List<String> natures = new ArrayList<String>(Arrays.asList(description.getNatureIds()));
		for (final String nature : new String[] { CCorePlugin.C_NATURE_ID, CC_NATURE_ID })
			if (!natures.contains(nature))
				natures.add(nature);
		description.setNatureIds(natures.toArray(new String[natures.size()]));
		project.setDescription(description, monitor);
	}

	@Override
	public void configure() throws CoreException
	{
	}

	@Override
	public void deconfigure() throws CoreException
	{
	}

	@Override
	public IProject getProject()
	{
		return project;
	}

	@Override
	public void setProject(final IProject project)
	{
		this.project = project;
	}
}
