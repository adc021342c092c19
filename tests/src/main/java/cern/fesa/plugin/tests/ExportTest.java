/*
 * Tests the delivery and export actions the way a user runs them, inside the running workbench.
 * Each test makes a project through the wizards in Fixtures, then drives a delivery wizard or the
 * export command. It waits for background jobs, then checks the files under the lab deliveries
 * directory, the rows in the lab database, and the console or dialog texts. Message dialogs are
 * closed by the watcher started before the class, which keeps their texts in Fixtures.DIALOGS. The
 * renumbering test reads and clicks the Swing synchronization dialog through its private fields,
 * on the AWT event thread.
 */
package cern.fesa.plugin.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cern.fesa.plugin.view.FesaRepositorySynchronization;
import cern.fesa.plugin.wizard.New.FesaAddFECWizard;
import cern.fesa.plugin.wizard.export.FesaDeliveryClassWizard;
import cern.fesa.plugin.wizard.export.FesaDeliveryDeployUnitWizard;

import java.awt.Window;
import java.io.File;
import java.util.Arrays;

import javax.swing.SwingUtilities;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.ide.IDE;
import org.junit.BeforeClass;
import org.junit.Test;

/** Delivery to the lab and export to the FESA database. */
public class ExportTest
{
	/**
	 * Root the delivery assertions build on: a class adds its name, version and path below it,
	 * while a deploy unit adds only its name and path.
	 */
	private static final File DELIVERIES = new File(System.getProperty("user.home"), "fesa-lab/deliveries/x86_64");

	@BeforeClass
	public static void watch()
	{
		// The static flag in watchDialogs makes repeated calls from each test class start only one
		// timer; without the watcher an open message dialog would stall the test.
		Fixtures.watchDialogs();
	}

	private static void deliver(final String wizard, final IFile file) throws Exception
	{
		// Finish is pressed only while the dialog still has a live shell, so a dialog already
		// closed or never shown is not driven.
		final WizardDialog dialog = Fixtures.openWizard(wizard, file);
		if (dialog.getShell() != null && !dialog.getShell().isDisposed())
			Fixtures.finish(dialog);
	}

	@Test
	public void deliverClassCopiesItToTheLabAndStoresItsDesign() throws Exception
	{
		// The project uses FESA version 1.0.0 while the class itself is versioned 0.1.0, so the
		// stored row reads "0.1.0 1.0.0", the two columns joined by a space in Fixtures.rows.
		final IFile design = Fixtures.newClassProject("Shipped", "1.0.0").getFile("src/Shipped.design");
		// An editor taking the focus back would validate, which clears the console.
		Fixtures.page().closeAllEditors(false);
		deliver(FesaDeliveryClassWizard.ID, design);
		Fixtures.waitForJobs();
		assertTrue(new File(DELIVERIES, "Shipped/0.1.0/src/Shipped.design").isFile());
		assertEquals(Arrays.asList("0.1.0 1.0.0"), Fixtures.rows("SELECT class_version, fesa_version FROM fesa_design WHERE class_name = ?", "Shipped"));
		assertTrue(Fixtures.console().contains("The class was delivered successfully."));
	}

	@Test
	public void aChangedElementIdAsksTheUserBeforeTheDesignIsStoredAgain() throws Exception
	{
		final IFile design = Fixtures.newClassProject("Renumbered", "1.0.0").getFile("src/Renumbered.design");
		deliver(FesaDeliveryClassWizard.ID, design);
		Fixtures.waitForJobs();
		// Changing element id 2 to 9 after the first delivery makes the second delivery differ
		// from the stored design.
		Fixtures.write(design, Fixtures.read(design).replace("id=\"2\"", "id=\"9\""));
		deliver(FesaDeliveryClassWizard.ID, design);
		// The synchronization dialog is a Swing window, so AWT windows are polled while the SWT
		// event loop spins between checks.
		Fixtures.waitFor("the synchronization dialog", () -> Arrays.stream(Window.getWindows())
				.anyMatch(w -> w instanceof FesaRepositorySynchronization && w.isShowing()));
		final java.util.List<String> counts = new java.util.ArrayList<String>();
		// Swing components are read and clicked on the AWT event thread; one entry is added per
		// showing dialog, so the size check below proves exactly one was open.
		SwingUtilities.invokeAndWait(() -> Arrays.stream(Window.getWindows()).filter(w -> w instanceof FesaRepositorySynchronization && w.isShowing())
				.forEach(w -> counts.add(removeTheIdLessRoot((FesaRepositorySynchronization) w))));
		// Hiding every synchronization dialog, showing or not, lets the delivery's job go on so
		// waitForJobs can return.
		SwingUtilities.invokeAndWait(() -> Arrays.stream(Window.getWindows()).filter(w -> w instanceof FesaRepositorySynchronization)
				.forEach(w -> w.setVisible(false)));
		Fixtures.waitForJobs();
		assertEquals(1, counts.size());
		// The label text before and after Remove must match, so removing the root that has no id
		// must not change the count of elements to decide.
		assertEquals(counts.get(0).split(", then ")[0], counts.get(0).split(", then ")[1]);
		final String stored = Fixtures.rows("SELECT content FROM fesa_design WHERE class_name = ?", "Renumbered").get(0);
		// The stored design keeps id 2 and has no id 9: the renumbered design did not replace it.
		assertTrue(stored.contains("id=\"2\"") && !stored.contains("id=\"9\""));
	}

	/** The count of elements to decide before and after Remove on the root of the differences, which has no id. */
	private static String removeTheIdLessRoot(final FesaRepositorySynchronization dialog)
	{
		try
		{
			// The three fields are private, so they are looked up by name and opened with
			// setAccessible before reading.
			final java.lang.reflect.Field differences = FesaRepositorySynchronization.class.getDeclaredField("differencesTree");
			final java.lang.reflect.Field state = FesaRepositorySynchronization.class.getDeclaredField("currentClassTreeState");
			final java.lang.reflect.Field remove = FesaRepositorySynchronization.class.getDeclaredField("deprecatedElementButton");
			differences.setAccessible(true);
			state.setAccessible(true);
			remove.setAccessible(true);
			// The count is read before the click so it can be compared with the text after it.
			final String count = ((javax.swing.JLabel) state.get(dialog)).getText();
			((javax.swing.JTree) ((javax.swing.JScrollPane) ((java.awt.Container) differences.get(dialog)).getComponent(0)).getViewport().getView())
					.setSelectionRow(0);
			((javax.swing.JButton) remove.get(dialog)).doClick();
			// doClick runs the Remove listeners at once on this thread, so the label already shows
			// the new count; the ", then " separator is what the caller splits on.
			return count + ", then " + ((javax.swing.JLabel) state.get(dialog)).getText();
		}
		catch (final ReflectiveOperationException e)
		{
			// A missing or renamed field fails the test as an AssertionError, which the calling
			// stream lambda may throw, unlike the checked exception.
			throw new AssertionError(e);
		}
	}

	@Test
	public void deliverDeployUnitCopiesItToTheLab() throws Exception
	{
		final IFile file = Fixtures.newDeployUnit("Carried", "1.0.0").getFile("src/Carried.deploy");
		deliver(FesaDeliveryDeployUnitWizard.ID, file);
		Fixtures.waitForJobs();
		// Unlike a class, a delivered deploy unit has no version directory.
		assertTrue(new File(DELIVERIES, "Carried/src/Carried.deploy").isFile());
	}

	@Test
	public void exportInstancesStoresTheFileButNotADevelopmentRelease() throws Exception
	{
		final IProject project = Fixtures.newDeployUnit("Exported", "1.0.0");
		final WizardDialog dialog = Fixtures.openWizard(FesaAddFECWizard.ID, project.getFile("src/Exported.deploy"));
		// The first text field of the FEC wizard page takes the FEC name, which also names the
		// folder of the instance file under src/test.
		Fixtures.type(dialog.getCurrentPage(), "fec3");
		assertTrue(Fixtures.finish(dialog));
		final IFile instance = project.getFile("src/test/fec3/Exported.instance");
		IDE.openEditor(Fixtures.page(), instance);
		Fixtures.runCommand("cern.fesa.plugin.commands.exportInstantiation");
		assertEquals(Arrays.asList("1.0.0"), Fixtures.rows("SELECT fesa_version FROM fesa_instance WHERE deploy_unit = ? AND fec = ?", "Exported", "fec3"));

		// The file is changed with no editor open, then reopened so the command exports the new
		// content.
		Fixtures.page().closeAllEditors(false);
		Fixtures.write(instance, Fixtures.read(instance).replace("<fesa-version>1.0.0</fesa-version>", "<fesa-version>DEV</fesa-version>"));
		// Emptying the table means any row found afterwards could only come from the DEV export.
		Fixtures.execute("DELETE FROM fesa_instance");
		IDE.openEditor(Fixtures.page(), instance);
		Fixtures.runCommand("cern.fesa.plugin.commands.exportInstantiation");
		// The whole list of dialog texts is the failure message; the newest entry must refuse the
		// DEV version.
		assertTrue(Fixtures.DIALOGS.toString(), Fixtures.DIALOGS.get(Fixtures.DIALOGS.size() - 1).contains("DEV FESA version cannot be exported"));
		assertTrue(Fixtures.rows("SELECT fec FROM fesa_instance").isEmpty());

		// A file that cannot be read is not reported as exported.
		Fixtures.page().closeAllEditors(false);
		Fixtures.write(instance, Fixtures.read(instance).replace("<fesa-version>DEV</fesa-version>", "<fesa-version>1.0.0</fesa-version>"));
		IDE.openEditor(Fixtures.page(), instance);
		// Writing on disk, past the workspace, leaves an unparseable instantiation file while its
		// editor is open.
		java.nio.file.Files.write(instance.getLocation().toFile().toPath(), "<instantiation>".getBytes(java.nio.charset.StandardCharsets.UTF_8));
		Fixtures.runCommand("cern.fesa.plugin.commands.exportInstantiation");
		assertFalse(Fixtures.console(), Fixtures.console().contains("exported to the database"));
		assertTrue(Fixtures.rows("SELECT fec FROM fesa_instance").isEmpty());
	}
}
