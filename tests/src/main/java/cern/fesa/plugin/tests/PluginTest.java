/*
 * Checks the plug-in as the workbench loads it: that its bundle resolves, and that starting it
 * registers the FESA configurator with the lab's versions, deliver command and Subversion
 * repository. It also checks that a full build of a deploy-unit project reindexes exactly that
 * project.
 */
package cern.fesa.plugin.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cern.fesa.controllayer.FesaConfigurator;
import cern.fesa.plugin.core.FesaPluginConfigurator;
import cern.fesa.utils.ServiceLocator;

import gsi.fesa.labcontrollayer.FesaLabConstants;

import java.io.File;
import java.util.Arrays;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.internal.core.IndexManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.Platform;
import org.junit.Test;
import org.osgi.framework.Bundle;

/** The plug-in as the workbench loads and starts it. */
public class PluginTest
{
	@Test
	public void pluginIsInstalledAndResolved()
	{
		final Bundle bundle = Platform.getBundle("fesa.plugin.uilayer");
		// Bundle states grow in value, so this accepts resolved, starting, stopping and active
		// bundles.
		assertTrue(bundle != null && bundle.getState() >= Bundle.RESOLVED);
	}

	@Test
	public void activatorStartsTheFesaLibrariesWithTheLabSettings() throws Exception
	{
		// START_TRANSIENT starts the bundle without changing its persistent start setting.
		Platform.getBundle("fesa.plugin.uilayer").start(Bundle.START_TRANSIENT);
		assertTrue(FesaPluginConfigurator.getDefault() != null);
		assertTrue(ServiceLocator.getService(FesaConfigurator.class) == FesaConfigurator.getInstance());
		assertEquals(Arrays.asList("1.0.0", "1.1.0"), Arrays.asList(FesaConfigurator.getInstance().getFesaVersions()));
		assertTrue(System.getProperty(FesaLabConstants.FESA_DELIVER_COMMAND_PREF).endsWith("bin/fesa-deliver.sh"));
		assertTrue(new File(System.getProperty("user.home"), "fesa-lab/svn/classes/format").isFile());
	}

	@Test
	public void buildingAFesaProjectReindexesItsCode() throws Exception
	{
		final IProject project = Fixtures.newDeployUnit("Built", "1.0.0");
		final IndexManager indexer = (IndexManager) CCorePlugin.getIndexManager();
		// The list size before the build marks where this build's entries begin, so earlier
		// reindexing from the project wizard is ignored.
		final int before = indexer.getReindexed().size();
		project.build(IncrementalProjectBuilder.FULL_BUILD, null);
		Fixtures.waitForJobs();
		assertEquals(Arrays.asList("Built"), indexer.getReindexed().subList(before, indexer.getReindexed().size()));
	}
}
