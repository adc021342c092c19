/* Stand-in for CDT, the C/C++ tooling of the Eclipse IDE (not rebuilt): only the members the FESA plug-in calls. */
package org.eclipse.cdt.managedbuilder.internal.core;

import org.eclipse.cdt.core.settings.model.extension.CConfigurationData;
import org.eclipse.cdt.managedbuilder.core.IBuilder;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IToolChain;

/**
 * Holds a build configuration's project, toolchain, id and name; its data object is an inner
 * class, so of() maps that data back to its owning configuration and returns null for any other
 * data.
 */
public class Configuration implements IConfiguration
{
	private final ManagedProject project;
	private final IToolChain toolChain;
	private final String id;
	private final String name;
	private final IBuilder builder;
	private final CConfigurationData data = new ConfigurationData();

	private final class ConfigurationData extends CConfigurationData
	{
		Configuration owner()
		{
			return Configuration.this;
		}

		@Override
		public String getId()
		{
			return id;
		}

		@Override
		public String getName()
		{
			return name;
		}

		@Override
		public String getToolChainId()
		{
			return toolChain.getId();
		}
	}

	public Configuration(final ManagedProject project, final IToolChain toolChain, final String id, final String name)
	{
		this.project = project;
		this.toolChain = toolChain;
		this.id = id;
		this.name = name;
		builder = ((ToolChain) toolChain).getBuilder();
	}

	/** The configuration whose data this is, null for data of another build system. */
	public static Configuration of(final CConfigurationData data)
	{
		return data instanceof ConfigurationData ? ((ConfigurationData) data).owner() : null;
	}

	@Override
	public String getId()
	{
		return id;
	}

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public IToolChain getToolChain()
	{
		return toolChain;
	}

	public ManagedProject getManagedProject()
	{
		return project;
	}

	public IBuilder getEditableBuilder()
	{
		return builder;
	}

	public CConfigurationData getConfigurationData()
	{
		return data;
	}
}
