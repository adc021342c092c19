/* Stand-in for CDT, the C/C++ tooling of the Eclipse IDE (not rebuilt): only the members the FESA plug-in calls. */
package org.eclipse.cdt.core.settings.model;

import org.eclipse.cdt.core.settings.model.extension.CConfigurationData;

public interface ICConfigurationDescription extends ICSettingObject
{
	void setActive() throws WriteAccessException;

	ICFolderDescription getRootFolderDescription();

	CConfigurationData getConfigurationData();
}
