package cern.fesa.plugin.core;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;

/**
 * Sets the plug-in's default preferences, as the activator defines them.
 */
public class FesaPreferenceInitializer extends AbstractPreferenceInitializer
{
	@Override
	public void initializeDefaultPreferences()
	{
		FesaPluginConfigurator.getDefault().initializeDefaultPluginPreferences();
	}
}
