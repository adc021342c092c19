/*
 * Drives the FESA preference pages through the workbench's preference dialog and checks what each
 * page stores. Values go to the plug-in preference store, the FESA configurator and, for the
 * password, secure storage. Pages are opened without blocking, filled by finding their controls in
 * order, and closed with Apply and Close. Dialogs a page raises are closed by the watcher and read
 * from Fixtures.DIALOGS.
 */
package cern.fesa.plugin.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cern.fesa.controllayer.FesaConfigurator;
import cern.fesa.plugin.core.FesaPluginConfigurator;
import cern.fesa.plugin.core.FesaPluginConstants;

import java.util.List;

import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Text;
import org.junit.BeforeClass;
import org.junit.Test;

/** The FESA preference pages. */
public class PreferencesTest
{
	@BeforeClass
	public static void watch()
	{
		Fixtures.watchDialogs();
	}

	private static IPreferenceStore store()
	{
		return FesaPluginConfigurator.getDefault().getPreferenceStore();
	}

	@Test
	public void theFesaPageHeadsTheOthers()
	{
		// The root FESA page is opened directly by its id; its heading label is searched across
		// the whole shell.
		final PreferenceDialog dialog = Fixtures.preferences("cern.fesa.plugin.preferences");
		assertTrue(Fixtures.all(dialog.getShell(), org.eclipse.swt.widgets.Label.class).stream()
				.anyMatch(l -> l.getText().equals("Preferences for the FESA Eclipse plugin")));
		dialog.close();
	}

	@Test
	public void logPageStoresDirectoryLevelAndAutosaveDelay()
	{
		final PreferenceDialog dialog = Fixtures.preferences("cern.fesa.plugin.preferences.log");
		final String directory = System.getProperty("user.home") + "/logs";
		Fixtures.find(Fixtures.page(dialog), Text.class).setText(directory);
		final List<Combo> combos = Fixtures.all(Fixtures.page(dialog), Combo.class);
		// The first combo is the log level and the second the autosave delay; their selected
		// indexes are stored unchanged.
		combos.get(0).select(3);
		combos.get(1).select(2);
		Fixtures.press(dialog, "Apply and Close");
		assertEquals(directory, store().getString("fesaLog.directory"));
		assertEquals(3, store().getInt("fesaLog.level"));
		assertEquals(2, store().getInt(FesaPluginConstants.SAVE_DELAY));
		// Apply raised a message asking for a restart, which the watcher closed and kept as the
		// newest entry.
		assertTrue(Fixtures.DIALOGS.get(Fixtures.DIALOGS.size() - 1).contains("Restart Eclipse"));
	}

	@Test
	public void validationPageSetsLevelAndStep()
	{
		final PreferenceDialog dialog = Fixtures.preferences("cern.fesa.plugin.preferences.validation");
		final List<Combo> combos = Fixtures.all(Fixtures.page(dialog), Combo.class);
		// Index 1 in both combos stores an error level of 2 and a validation step of 2, one more
		// than the index.
		combos.get(0).select(1);
		combos.get(1).select(1);
		Fixtures.press(dialog, "Apply and Close");
		assertEquals(2, store().getInt(FesaPluginConstants.ERROR_LEVEL));
		assertEquals(2, FesaConfigurator.getInstance().getValidationStep());
		// The page is reopened and reset to index 0 so later tests run with validation step 1.
		final PreferenceDialog again = Fixtures.preferences("cern.fesa.plugin.preferences.validation");
		final List<Combo> reset = Fixtures.all(Fixtures.page(again), Combo.class);
		reset.get(0).select(0);
		reset.get(1).select(0);
		Fixtures.press(again, "Apply and Close");
		assertEquals(1, FesaConfigurator.getInstance().getValidationStep());
	}

	@Test
	public void repositoryPageKeepsThePasswordInSecureStorage() throws Exception
	{
		// Sharing is left off so projects made later in the run are not committed.
		RepositoryTest.setCredentials("tester", "secret", false);
		assertEquals("tester", store().getString(FesaPluginConstants.REPOSITORY_LOGIN));
		// The password is read from the plug-in's secure storage node, defaulting to empty when
		// absent.
		assertEquals("secret", SecurePreferencesFactory.getDefault().node(FesaPluginConfigurator.PLUGIN_ID)
				.get(FesaPluginConstants.REPOSITORY_PASSWORD, ""));
		assertEquals("tester", FesaConfigurator.getInstance().getRepositoryConfigurator().getLogin());
	}
}
