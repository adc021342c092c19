/*
 * Exercises deploy units through their wizards, commands and editors, checking the files each step
 * writes. deployUnitWithFec builds the usual starting point: a deploy unit with class Ramp and the
 * FEC fec1, whose instance file has been written. Later tests add classes, copy or move the unit,
 * write instance files and edit device instances. The instance editor's table is driven with raw
 * SWT events through rampTable and menu. Before each pop-up action the table is looked up again
 * through rampTable.
 */
package cern.fesa.plugin.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cern.fesa.plugin.core.FesaPluginConstants;
import cern.fesa.plugin.editor.FesaDeployUnitEditor;
import cern.fesa.plugin.editor.FesaInstantiationEditor;
import cern.fesa.plugin.wizard.New.FesaAddFECWizard;
import cern.fesa.plugin.wizard.New.FesaCopyDeployUnitWizard;
import cern.fesa.plugin.wizard.New.FesaDeployUpdateVersionWizard;
import cern.fesa.plugin.wizard.New.FesaInstanceUpdateVersionWizard;
import cern.fesa.plugin.wizard.New.FesaNewInstanceWizard;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.ide.IDE;
import org.junit.BeforeClass;
import org.junit.Test;

/** Deploy units, their FECs and instance files. */
public class DeployUnitTest
{
	@BeforeClass
	public static void watch()
	{
		Fixtures.watchDialogs();
	}

	/** A deploy unit of class Ramp with the FEC fec1, made with the wizards. */
	private static IProject deployUnitWithFec(final String name) throws Exception
	{
		// The deploy unit is created with version 1.0.0, then gets class Ramp before the FEC is
		// added. The FEC's instance file therefore lists a Ramp element.
		final IProject project = Fixtures.newDeployUnit(name, "1.0.0");
		final IFile file = project.getFile("src/" + name + ".deploy");
		Fixtures.addClass(file, "Ramp");
		final WizardDialog dialog = Fixtures.openWizard(FesaAddFECWizard.ID, file);
		Fixtures.type(dialog.getCurrentPage(), "fec1");
		assertTrue(Fixtures.finish(dialog));
		// Background jobs must end before callers read the instance file or the generated code.
		Fixtures.waitForJobs();
		return project;
	}

	@Test
	public void newDeployUnitWizardCreatesTheDeployUnitAndOpensItsEditor() throws Exception
	{
		final IProject project = Fixtures.newDeployUnit("Unit", "1.0.0");
		assertTrue(project.hasNature(FesaPluginConstants.FESA_DEPLOYPROJECT_NATURE_ID));
		assertTrue(Fixtures.read(project.getFile("src/Unit.deploy")).contains("<deploy-unit-name>Unit</deploy-unit-name>"));
		assertTrue(Fixtures.page().getActiveEditor() instanceof FesaDeployUnitEditor);
	}

	@Test
	public void addFecWritesItsInstanceFileAndTheDeploymentCode() throws Exception
	{
		final IProject project = deployUnitWithFec("Fecs");
		final String instance = Fixtures.read(project.getFile("src/test/fec1/Fecs.instance"));
		// The file's content is the failure message, so a failing run shows what was written.
		assertTrue(instance, instance.contains("<Ramp>") && instance.contains("fec1_Ramp"));
		assertTrue(Fixtures.read(project.getFile("src/FecsMain.cpp")).contains("startFec(\"fec1\")"));

		// A taken name, also with spaces around it, and an empty one are refused.
		final WizardDialog dialog = Fixtures.openWizard(FesaAddFECWizard.ID, project.getFile("src/Fecs.deploy"));
		Fixtures.type(dialog.getCurrentPage(), " fec1 ");
		assertFalse(dialog.getCurrentPage().isPageComplete());
		// A free name is typed in between, so the empty name replaces a different value and not
		// the refused one.
		Fixtures.type(dialog.getCurrentPage(), "fec2");
		Fixtures.type(dialog.getCurrentPage(), "");
		assertFalse(dialog.getCurrentPage().isPageComplete());
		dialog.close();
	}

	@Test
	public void synchronizeDeployUnitCodeWritesSourceSchemaAndMakeTargets() throws Exception
	{
		final IProject project = deployUnitWithFec("Gen");
		IDE.openEditor(Fixtures.page(), project.getFile("src/Gen.deploy"));
		// The command acts on the deploy unit of the active editor, which is why the editor is
		// opened first.
		Fixtures.runCommand("cern.fesa.plugin.commands.synchronizeSourceCodeDeployUnit");
		Fixtures.waitForJobs();
		assertTrue(Fixtures.read(project.getFile("src/GenMain.cpp")).contains("registerClass(\"Ramp\")"));
		assertTrue(Fixtures.read(project.getFile("generated/xml/Gen_instance.xsd")).contains("name=\"Ramp\""));
		// Exactly four make targets are expected on the project after synchronizing.
		assertEquals(4, org.eclipse.cdt.make.core.MakeCorePlugin.getDefault().getTargetManager().getTargets(project).length);
	}

	@Test
	public void promoteInstancesCarriesTheFecValuesToTheNewDefinition() throws Exception
	{
		final IProject project = deployUnitWithFec("Promo");
		final IFile file = project.getFile("src/Promo.deploy");
		// Gauge is added after fec1's instance file was written. Promotion must then write
		// Promo.instance.updated, which keeps fec1_Ramp and adds an empty Gauge element.
		Fixtures.addClass(file, "Gauge");
		// Editors are closed and the file is reopened, so the command runs against an editor
		// holding the changed deploy unit.
		Fixtures.page().closeAllEditors(false);
		IDE.openEditor(Fixtures.page(), file);
		Fixtures.runCommand("cern.fesa.plugin.commands.promoteInstances");
		Fixtures.waitForJobs();
		final String promoted = Fixtures.read(project.getFile("src/test/fec1/Promo.instance.updated"));
		assertTrue(promoted, promoted.contains("fec1_Ramp") && promoted.contains("<Gauge/>"));
	}

	@Test
	public void copyDeployUnitMakesARenamedProject() throws Exception
	{
		final IProject project = Fixtures.newDeployUnit("Orig", "1.0.0");
		final WizardDialog dialog = Fixtures.openWizard(FesaCopyDeployUnitWizard.ID, project.getFile("src/Orig.deploy"));
		Fixtures.type(dialog.getCurrentPage(), "Copied");
		assertTrue(Fixtures.finish(dialog));
		Fixtures.waitForJobs();
		final IProject copy = Fixtures.project("Copied");
		assertTrue(copy.hasNature(FesaPluginConstants.FESA_DEPLOYPROJECT_NATURE_ID));
		assertTrue(Fixtures.read(copy.getFile("src/Copied.deploy")).contains("<deploy-unit-name>Copied</deploy-unit-name>"));

		// A deploy unit that cannot be read offers no name to copy it under.
		final IFile broken = project.getFile("src/Broken.deploy");
		// The content "<deploy-unit" is cut short and cannot be parsed. The file is deleted again
		// at the end of the test.
		broken.create(new java.io.ByteArrayInputStream("<deploy-unit".getBytes(java.nio.charset.StandardCharsets.UTF_8)), true, null);
		final WizardDialog refused = Fixtures.openWizard(FesaCopyDeployUnitWizard.ID, broken);
		// find gives null here, meaning the page built no Text field for a new name.
		assertEquals(null, Fixtures.find(refused.getCurrentPage().getControl(), org.eclipse.swt.widgets.Text.class));
		refused.close();
		broken.delete(true, null);
	}

	@Test
	public void updateVersionWizardsMoveDeployUnitAndInstanceFileToAnotherRelease() throws Exception
	{
		final IProject project = deployUnitWithFec("Moved");
		final IFile file = project.getFile("src/Moved.deploy");
		IDE.openEditor(Fixtures.page(), file);
		WizardDialog dialog = Fixtures.openWizard(FesaDeployUpdateVersionWizard.ID, file);
		// Both wizards are moved to the same release, 1.1.0, and each file must then name it in
		// fesa-version.
		Fixtures.choose(dialog.getCurrentPage(), "1.1.0");
		assertTrue(Fixtures.finish(dialog));
		assertTrue(Fixtures.read(file).contains("<fesa-version>1.1.0</fesa-version>"));

		final IFile instance = project.getFile("src/test/fec1/Moved.instance");
		dialog = Fixtures.openWizard(FesaInstanceUpdateVersionWizard.ID, instance);
		Fixtures.choose(dialog.getCurrentPage(), "1.1.0");
		assertTrue(Fixtures.finish(dialog));
		assertTrue(Fixtures.read(instance).contains("<fesa-version>1.1.0</fesa-version>"));
	}

	@Test
	public void newInstanceWizardWritesTheInstanceFileOfAFecOnce() throws Exception
	{
		final IProject project = Fixtures.newDeployUnit("Inst", "1.0.0");
		// An editor taking the focus back would validate, which clears the console.
		Fixtures.page().closeAllEditors(false);
		final IFile file = project.getFile("src/Inst.deploy");
		Fixtures.addClass(file, "Ramp");
		// The FEC folder fec7 is made by hand and has no instance file. The wizard finishes
		// without input and writes one for fec7, named after the deploy unit.
		project.getFolder("src/test/fec7").create(true, true, null);
		WizardDialog dialog = Fixtures.openWizard(FesaNewInstanceWizard.ID, file);
		assertTrue(Fixtures.finish(dialog));
		assertTrue(Fixtures.read(project.getFile("src/test/fec7/Inst.instance")).contains("fec7_Ramp"));
		// The new instance file must be the input of the active editor.
		assertEquals(project.getFile("src/test/fec7/Inst.instance"), Fixtures.page().getActiveEditor().getEditorInput().getAdapter(IFile.class));
		Fixtures.page().closeAllEditors(false);
		dialog = Fixtures.openWizard(FesaNewInstanceWizard.ID, file);
		// A second run for the same FEC must fail to finish and name fec7 in the console message.
		assertFalse(Fixtures.finish(dialog));
		assertTrue(Fixtures.console().contains("The FEC has an instance file already: fec7"));
	}

	@Test
	public void instanceEditorShowsAClassesDevicesInATableThatCopiesThem() throws Exception
	{
		final IProject project = deployUnitWithFec("Tabs");
		final IFile instance = project.getFile("src/test/fec1/Tabs.instance");
		final FesaInstantiationEditor editor = (FesaInstantiationEditor) IDE.openEditor(Fixtures.page(), instance);
		// The spin gives the editor time to build its pages before the table is looked up.
		Fixtures.spin(500);
		final org.eclipse.swt.widgets.Table table = rampTable(editor);
		assertEquals(1, table.getItemCount());
		// A row of -1 sends no click, so Copy instance acts on the table itself. The copy of
		// fec1_Ramp is named fec1_Ramp1.
		menu(table, -1, "", "Copy instance");
		final String copied = ((org.eclipse.ui.texteditor.ITextEditor) editor.getAdapter(org.eclipse.ui.texteditor.ITextEditor.class))
				.getDocumentProvider().getDocument(editor.getEditorInput()).get();
		assertTrue(copied, copied.contains("name=\"fec1_Ramp\"") && copied.contains("name=\"fec1_Ramp1\""));
	}

	/** The instance editor's table of the class Ramp, its last tab. */
	private static org.eclipse.swt.widgets.Table rampTable(final FesaInstantiationEditor editor)
	{
		// The part's top widget is reached through its e4 MPart. The first CTabFolder below it
		// must have Ramp as its last tab.
		final org.eclipse.swt.widgets.Control part = (org.eclipse.swt.widgets.Control) editor.getSite()
				.getService(org.eclipse.e4.ui.model.application.ui.basic.MPart.class).getWidget();
		final org.eclipse.swt.custom.CTabFolder folder = Fixtures.all(part, org.eclipse.swt.custom.CTabFolder.class).get(0);
		assertEquals("Ramp", folder.getItem(folder.getItemCount() - 1).getText());
		final org.eclipse.swt.widgets.Event show = new org.eclipse.swt.widgets.Event();
		show.item = folder.getItem(folder.getItemCount() - 1);
		// setSelection alone sends no Selection event, so one carrying the tab item is sent by
		// hand to let the editor fill that page.
		folder.setSelection(folder.getItemCount() - 1);
		folder.notifyListeners(org.eclipse.swt.SWT.Selection, show);
		editor.setFocus();
		Fixtures.spin(300);
		// The first Table under the part is taken as Ramp's table.
		return Fixtures.find(part, org.eclipse.swt.widgets.Table.class);
	}

	/** A right click on the cell of that row and column (none for a row of -1), then the pop-up menu's item of that label. */
	private static void menu(final org.eclipse.swt.widgets.Table table, final int row, final String column, final String label)
	{
		// For a row of 0 or more, the loop finds the index of the column whose header equals the
		// given text. For a row of -1 it is skipped.
		int index = 0;
		while (row >= 0 && !table.getColumn(index).getText().equals(column))
			index++;
		if (row >= 0)
		{
			final org.eclipse.swt.graphics.Rectangle cell = table.getItem(row).getBounds(index);
			final org.eclipse.swt.widgets.Event click = new org.eclipse.swt.widgets.Event();
			// The point is 2 pixels inside the cell's corner. Button 3 makes the MouseDown a right
			// click.
			click.x = cell.x + 2;
			click.y = cell.y + 2;
			click.button = 3;
			table.notifyListeners(org.eclipse.swt.SWT.MouseDown, click);
		}
		final org.eclipse.swt.widgets.Menu menu = table.getMenu();
		// Show lets the menu build its items; every item carrying the label then gets a Selection
		// event.
		menu.notifyListeners(org.eclipse.swt.SWT.Show, null);
		for (final org.eclipse.swt.widgets.MenuItem item : menu.getItems())
			if (item.getText().equals(label))
				item.notifyListeners(org.eclipse.swt.SWT.Selection, null);
		Fixtures.spin(500);
	}

	@Test
	public void instanceTableSetsValuesOfTheChosenInstancesAndRemovesTheClickedOne() throws Exception
	{
		IProject project = deployUnitWithFec("Cells");
		Fixtures.page().closeAllEditors(false);
		// Each device has a gain attribute and a limits value with max 9. Here d1 gets gain 1 and
		// limit 5, and d2 gets gain 3 and limit 7.
		final String device = "<device-instance name=\"%s\"><configuration><gain unit=\"ms\" value=\"%s\"/>"
				+ "<limits><value>%s</value><max>9</max></limits></configuration></device-instance>";
		IFile instance = project.getFile("src/test/fec1/Cells.instance");
		// (?s) lets the dot match line breaks, so the whole Ramp element is replaced by the two
		// devices.
		Fixtures.write(instance, Fixtures.read(instance).replaceAll("(?s)<Ramp>.*</Ramp>",
				"<Ramp>" + String.format(device, "d1", "1", "5") + String.format(device, "d2", "3", "7") + "</Ramp>"));
		// A project outside the workspace folder.
		final org.eclipse.core.resources.IProjectDescription moved = project.getDescription();
		// The project moves to a temporary folder outside the workspace, and the instance file is
		// looked up again at its new location.
		moved.setLocation(new org.eclipse.core.runtime.Path(java.nio.file.Files.createTempDirectory("outside").resolve("Cells").toString()));
		project.move(moved, true, null);
		instance = project.getFile("src/test/fec1/Cells.instance");

		final FesaInstantiationEditor editor = (FesaInstantiationEditor) IDE.openEditor(Fixtures.page(), instance);
		Fixtures.spin(500);
		org.eclipse.swt.widgets.Table table = rampTable(editor);
		assertEquals(2, table.getItemCount());
		menu(table, 0, "limits.value", "Use value for all instances");
		String content = Fixtures.read(instance);
		// A split with limit -1 gives 3 parts for exactly 2 matches. Both devices must now hold
		// d1's limit 5, and each must keep max 9.
		assertTrue(content, content.split("<value>5</value>", -1).length == 3 && content.split("<max>9</max>", -1).length == 3);

		table = rampTable(editor);
		table.setSelection(new int[] { 0, 1 });
		// Rows 0 and 1 are selected and d1's gain of 1 is applied to them. Afterwards no gain of 3
		// may remain and value="1" appears twice.
		menu(table, 0, "gain", "Use value for all selected instances");
		content = Fixtures.read(instance);
		assertTrue(content, !content.contains("value=\"3\"") && content.split("value=\"1\"", -1).length == 3);

		table = rampTable(editor);
		table.setSelection(new int[] { 0, 1 });
		// Both rows are selected but row 1 is clicked, so only d2 may go. The result is read from
		// the editor's document, not from the file.
		menu(table, 1, "gain", "Remove instance");
		final org.eclipse.jface.text.IDocument document = ((org.eclipse.ui.texteditor.ITextEditor) editor
				.getAdapter(org.eclipse.ui.texteditor.ITextEditor.class)).getDocumentProvider().getDocument(editor.getEditorInput());
		assertTrue(document.get(), document.get().contains("name=\"d1\"") && !document.get().contains("name=\"d2\""));
		table = rampTable(editor);
		assertEquals(1, table.getItemCount());
		// This removes the last device. Copy instance is then run on an empty table while the
		// platform log is watched.
		menu(table, 0, "gain", "Remove instance");
		final java.util.List<org.eclipse.core.runtime.IStatus> logged = new java.util.ArrayList<org.eclipse.core.runtime.IStatus>();
		final org.eclipse.core.runtime.ILogListener listener = (status, plugin) -> logged.add(status);
		org.eclipse.core.runtime.Platform.addLogListener(listener);
		menu(table, -1, "gain", "Copy instance");
		org.eclipse.core.runtime.Platform.removeLogListener(listener);
		// No IndexOutOfBoundsException may reach the log, and the document must hold no device
		// instance.
		assertTrue(logged.toString(), logged.stream().noneMatch(status -> status.getException() instanceof IndexOutOfBoundsException));
		assertFalse(document.get(), document.get().contains("device-instance"));

		// After clearInstances the shared model must list no columns.
		cern.fesa.plugin.editor.table.ModelProvider.INSTANCE.clearInstances();
		assertTrue(cern.fesa.plugin.editor.table.ModelProvider.INSTANCE.getColumnNames().isEmpty());
	}
	@Test
	public void instanceEditorSavesANonNumericPriorityAndShowsNoDocumentationWithoutItsPage() throws Exception
	{
		final IProject project = deployUnitWithFec("Prio");
		Fixtures.page().closeAllEditors(false);
		final IFile instance = project.getFile("src/test/fec1/Prio.instance");
		// The device d1 gets the non-numeric priority "high". Renaming it to d9 in the document
		// and saving must still write the file.
		Fixtures.write(instance, Fixtures.read(instance).replaceAll("(?s)<Ramp>.*</Ramp>",
				"<Ramp><device-instance name=\"d1\"><configuration><event priority=\"high\"/></configuration></device-instance></Ramp>"));
		final FesaInstantiationEditor editor = (FesaInstantiationEditor) IDE.openEditor(Fixtures.page(), instance);
		final org.eclipse.jface.text.IDocument document = ((org.eclipse.ui.texteditor.ITextEditor) editor
				.getAdapter(org.eclipse.ui.texteditor.ITextEditor.class)).getDocumentProvider().getDocument(editor.getEditorInput());
		document.set(document.get().replace("name=\"d1\"", "name=\"d9\""));
		editor.doSave(new org.eclipse.core.runtime.NullProgressMonitor());
		assertTrue(Fixtures.read(instance).contains("name=\"d9\""));

		// The instantiation documentation page for version 1.0.0 is renamed aside. showElementDoc
		// must then return without an exception.
		final java.io.File page = new java.io.File(cern.fesa.controllayer.FesaUtils.getModelResourceURL(
				cern.fesa.controllayer.FesaConstants.FESA_INSTANTIATION_DOC, "1.0.0").toURI());
		final java.io.File aside = new java.io.File(page.getPath() + ".aside");
		assertTrue(page.renameTo(aside));
		try
		{
			editor.showElementDoc("/instantiation");
		}
		finally
		{
			// The page is renamed back even when showElementDoc throws, so the following tests
			// find it.
			assertTrue(aside.renameTo(page));
		}
	}
}
