/*
 * Runs the in-workbench test suite from a plain JUnit run. It clears a work directory, copies the
 * installed Eclipse's config.ini there with the test bundle put first in osgi.bundles, and starts
 * the framework in-process through EclipseStarter. The properties place the configuration,
 * instance and user home areas under the work directory and select the test application. The test
 * passes only when the run returns 0.
 */
package cern.fesa.plugin.tests;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.junit.Test;

/**
 * Starts the assembled Eclipse workbench with the test bundle added and its test application as
 * the application; the test application prints "N passed, N failed" and exits non-zero on a failure.
 */
public class InWorkbenchTest
{
	@Test
	public void testsPassInsideTheWorkbench() throws Exception
	{
		final File home = new File(System.getProperty("eclipse.home")).getCanonicalFile();
		final File work = new File(System.getProperty("test.work"));
		// Clearing the directory first means that no workspace, home or configuration is left over
		// from an earlier run.
		deleteAll(work);
		final File configuration = new File(work, "configuration");
		configuration.mkdirs();
		final File ini = new File(configuration, "config.ini");
		Files.copy(new File(home, "configuration/config.ini").toPath(), ini.toPath(), StandardCopyOption.REPLACE_EXISTING);
		final String testBundle = new File(System.getProperty("test.bundle")).getCanonicalPath();
		String config = new String(Files.readAllBytes(ini.toPath()), "UTF-8");
		// The (?m) flag makes ^ match at every line start, and replaceFirst changes only the first
		// match. The bundle is referenced in place with forward slashes and escaped colons, so
		// osgi.bundles=a becomes osgi.bundles=reference\:file\:/path/tests.jar,a.
		config = config.replaceFirst("(?m)^osgi\\.bundles=", "osgi.bundles=reference\\\\:file\\\\:" + testBundle.replace("\\", "/") + ",");
		Files.write(ini.toPath(), config.getBytes("UTF-8"));

		final Map<String, String> properties = new HashMap<>();
		properties.put("osgi.install.area", home.toURI().toString());
		properties.put("osgi.configuration.area", configuration.toURI().toString());
		properties.put("osgi.syspath", new File(home, "plugins").getPath());
		properties.put("osgi.instance.area", new File(work, "workspace").toURI().toString());
		properties.put("user.home", new File(work, "home").getPath());
		properties.put("eclipse.application", "fesa.plugin.uilayer.tests.app");
		// With noShutdown set to false, the framework can stop once the application returns, so
		// run hands back the application's exit value.
		properties.put("osgi.noShutdown", "false");
		EclipseStarter.setInitialProperties(properties);
		// Secure storage takes its master password from this file instead of asking for it.
		final File password = new File(work, "secure-storage-password");
		Files.write(password.toPath(), "fesa-tests".getBytes("UTF-8"));
		final Object exit = EclipseStarter.run(new String[] { "-consoleLog", "-nosplash", "-eclipse.password", password.getPath() }, null);
		assertEquals(Integer.valueOf(0), exit);
	}

	/**
	 * Deletes children before their parent. A missing path lists as null and is skipped, and a
	 * failed delete is ignored.
	 */
	private static void deleteAll(final File file)
	{
		final File[] children = file.listFiles();
		if (children != null)
			for (final File child : children)
				deleteAll(child);
		file.delete();
	}
}
