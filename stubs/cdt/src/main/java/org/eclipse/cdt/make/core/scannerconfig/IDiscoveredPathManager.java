/* Stand-in for CDT, the C/C++ tooling of the Eclipse IDE (not rebuilt): only the members the FESA plug-in calls. */
package org.eclipse.cdt.make.core.scannerconfig;

import org.eclipse.core.resources.IProject;

public interface IDiscoveredPathManager
{
	void removeDiscoveredInfo(IProject project, InfoContext context);
}
