package cern.fesa.plugin.tests;

import static org.junit.Assert.assertTrue;

import org.eclipse.core.runtime.Platform;
import org.junit.Test;
import org.osgi.framework.Bundle;

/** The plug-in as the workbench loads it. */
public class PluginTest
{
	@Test
	public void pluginIsInstalledAndResolved()
	{
		final Bundle bundle = Platform.getBundle("fesa.plugin.uilayer");
		assertTrue(bundle != null && bundle.getState() >= Bundle.RESOLVED);
	}
}
