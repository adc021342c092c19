/* Stand-in for CDT, the C/C++ tooling of the Eclipse IDE (not rebuilt): only the members the FESA plug-in calls. */
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.managedbuilder.internal.core.Configuration;
import org.eclipse.cdt.managedbuilder.internal.core.ToolChain;
import org.eclipse.core.resources.IProject;

public class ManagedBuildManager
{
	public static final String CFG_DATA_PROVIDER_ID = "org.eclipse.cdt.managedbuilder.core.configurationDataProvider";

	/** The toolchains this host installs: GCC for Linux, and a cross GCC. */
	private static final IToolChain[] TOOL_CHAINS = {
			new ToolChain("cdt.managedbuild.toolchain.gnu.base", "Linux GCC", "Gnu Make Builder"),
			new ToolChain("cdt.managedbuild.toolchain.gnu.cross.base", "Cross GCC", "Gnu Make Builder") };

	public static IToolChain[] getRealToolChains()
	{
		return TOOL_CHAINS.clone();
	}

	/** The managed configuration behind a configuration description, null for another kind. */
	public static IConfiguration getConfigurationForDescription(final ICConfigurationDescription description)
	{
		return description == null ? null : Configuration.of(description.getConfigurationData());
	}

	/** Build information is kept in memory: nothing to save. */
	public static boolean saveBuildInfo(final IProject project, final boolean force)
	{
		return true;
	}
}
