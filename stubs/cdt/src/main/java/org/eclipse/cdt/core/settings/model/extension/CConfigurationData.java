/* Stand-in for CDT, the C/C++ tooling of the Eclipse IDE (not rebuilt): only the members the FESA plug-in calls. */
package org.eclipse.cdt.core.settings.model.extension;

/** What a build system knows of one configuration: its id, name and toolchain. */
public abstract class CConfigurationData
{
	public abstract String getId();

	public abstract String getName();

	public abstract String getToolChainId();
}
