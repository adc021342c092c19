/* Stand-in for CDT, the C/C++ tooling of the Eclipse IDE (not rebuilt): only the members the FESA plug-in calls. */
package org.eclipse.cdt.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.core.index.IIndexManager;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionManager;
import org.eclipse.cdt.internal.core.IndexManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Plugin;

public class CCorePlugin extends Plugin
{
	public static final String PLUGIN_ID = "org.eclipse.cdt.core";
	public static final String C_NATURE_ID = PLUGIN_ID + ".cnature";

	/**
	 * Here the default instance is built when the class loads, whereas in CDT getDefault gives the
	 * instance the OSGi framework creates when it starts the bundle.
	 */
	private static final CCorePlugin DEFAULT = new CCorePlugin();
	private static final IndexManager INDEX_MANAGER = new IndexManager();

	public static CCorePlugin getDefault()
	{
		return DEFAULT;
	}

	public static IIndexManager getIndexManager()
	{
		return INDEX_MANAGER;
	}

	/** Creates and opens the project with the description, the C nature added. */
	public IProject createCDTProject(final IProjectDescription description, final IProject projectHandle,
			final IProgressMonitor monitor) throws CoreException, OperationCanceledException
	{
		final List<String> natures = new ArrayList<String>(Arrays.asList(description.getNatureIds()));
		if (!natures.contains(C_NATURE_ID))
			natures.add(C_NATURE_ID);
		description.setNatureIds(natures.toArray(new String[natures.size()]));
		if (!projectHandle.exists())
			projectHandle.create(description, monitor);
		projectHandle.open(monitor);
		projectHandle.setDescription(description, monitor);
		return projectHandle;
	}

	public ICProjectDescriptionManager getProjectDescriptionManager()
	{
		return CoreModel.getDefault().getProjectDescriptionManager();
	}
}
