/* Stand-in for CDT, the C/C++ tooling of the Eclipse IDE (not rebuilt): only the members the FESA plug-in calls. */
package org.eclipse.cdt.core.settings.model;

import org.eclipse.cdt.core.settings.model.extension.CConfigurationData;
import org.eclipse.core.runtime.CoreException;

public interface ICProjectDescription
{
	ICConfigurationDescription[] getConfigurations();

	ICConfigurationDescription getActiveConfiguration();

	ICConfigurationDescription createConfiguration(String buildSystemId, CConfigurationData data)
			throws CoreException, WriteAccessException;
}
