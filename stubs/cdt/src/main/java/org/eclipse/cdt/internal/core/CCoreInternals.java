/* Stand-in for CDT, the C/C++ tooling of the Eclipse IDE (not rebuilt): only the members the FESA plug-in calls. */
package org.eclipse.cdt.internal.core;

import org.eclipse.core.resources.IProject;

public class CCoreInternals
{
	/** The stand-in keeps the preferences in memory: nothing to save. */
	public static void savePreferences(final IProject project, final boolean saveSharedPrefs)
	{
	}
}
