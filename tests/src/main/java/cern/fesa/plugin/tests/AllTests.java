package cern.fesa.plugin.tests;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;
import org.junit.runners.Suite.SuiteClasses;

/** Every test class run inside the workbench. */
@RunWith(Suite.class)
@SuiteClasses({ PluginTest.class, ClassProjectTest.class, DeployUnitTest.class, ExportTest.class, PreferencesTest.class, RepositoryTest.class, ViewsTest.class, EditorsTest.class, CommandsTest.class })
public class AllTests
{
}
