/* Stand-in for CDT, the C/C++ tooling of the Eclipse IDE (not rebuilt): only the members the FESA plug-in calls. */
package org.eclipse.cdt.internal.core.settings;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICFolderDescription;
import org.eclipse.cdt.core.settings.model.ICLanguageSetting;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.extension.CConfigurationData;

/** A project's configurations, each with the C and C++ language settings of its root folder. */
public class CProjectDescription implements ICProjectDescription
{
	private final List<ICConfigurationDescription> configurations = new ArrayList<ICConfigurationDescription>();
	private ICConfigurationDescription active;

	@Override
	public ICConfigurationDescription[] getConfigurations()
	{
		return configurations.toArray(new ICConfigurationDescription[configurations.size()]);
	}

	@Override
	public ICConfigurationDescription getActiveConfiguration()
	{
		return active;
	}

	@Override
	public ICConfigurationDescription createConfiguration(final String buildSystemId, final CConfigurationData data)
	{
		// No description here is ever read-only, so neither this method nor setActive throws the
		// WriteAccessException that CDT raises on a read-only description.
		final ICConfigurationDescription configuration = new ICConfigurationDescription()
		{
			@Override
			public String getId()
			{
				return data.getId();
			}

			@Override
			public String getName()
			{
				return data.getName();
			}

			@Override
			public void setActive()
			{
				active = this;
			}

			@Override
			public CConfigurationData getConfigurationData()
			{
				return data;
			}

			@Override
			public ICFolderDescription getRootFolderDescription()
			{
				// Every configuration gets these two fixed language settings, while in CDT they
				// follow from its toolchain.
				return () -> new ICLanguageSetting[] { language(data, "gcc", "GNU C"), language(data, "g++", "GNU C++") };
			}
		};
		configurations.add(configuration);
		if (active == null)
			active = configuration;
		return configuration;
	}

	private static ICLanguageSetting language(final CConfigurationData data, final String language, final String name)
	{
		return new ICLanguageSetting()
		{
			@Override
			public String getId()
			{
				return data.getId() + "." + language;
			}

			@Override
			public String getName()
			{
				return name;
			}

			@Override
			public String getLanguageId()
			{
				return "org.eclipse.cdt.core." + language;
			}
		};
	}
}
