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
		final IProject project = Fixtures.newDeployUnit(name, "1.0.0");
		final IFile file = project.getFile("src/" + name + ".deploy");
		Fixtures.addClass(file, "Ramp");
		final WizardDialog dialog = Fixtures.openWizard(FesaAddFECWizard.ID, file);
		Fixtures.type(dialog.getCurrentPage(), "fec1");
		assertTrue(Fixtures.finish(dialog));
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
		assertTrue(instance, instance.contains("<Ramp>") && instance.contains("fec1_Ramp"));
		assertTrue(Fixtures.read(project.getFile("src/FecsMain.cpp")).contains("startFec(\"fec1\")"));
	}

	@Test
	public void synchronizeDeployUnitCodeWritesSourceSchemaAndMakeTargets() throws Exception
	{
		final IProject project = deployUnitWithFec("Gen");
		IDE.openEditor(Fixtures.page(), project.getFile("src/Gen.deploy"));
		Fixtures.runCommand("cern.fesa.plugin.commands.synchronizeSourceCodeDeployUnit");
		Fixtures.waitForJobs();
		assertTrue(Fixtures.read(project.getFile("src/GenMain.cpp")).contains("registerClass(\"Ramp\")"));
		assertTrue(Fixtures.read(project.getFile("generated/xml/Gen_instance.xsd")).contains("name=\"Ramp\""));
		assertEquals(4, org.eclipse.cdt.make.core.MakeCorePlugin.getDefault().getTargetManager().getTargets(project).length);
	}

	@Test
	public void promoteInstancesCarriesTheFecValuesToTheNewDefinition() throws Exception
	{
		final IProject project = deployUnitWithFec("Promo");
		final IFile file = project.getFile("src/Promo.deploy");
		Fixtures.addClass(file, "Gauge");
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
	}

	@Test
	public void updateVersionWizardsMoveDeployUnitAndInstanceFileToAnotherRelease() throws Exception
	{
		final IProject project = deployUnitWithFec("Moved");
		final IFile file = project.getFile("src/Moved.deploy");
		IDE.openEditor(Fixtures.page(), file);
		WizardDialog dialog = Fixtures.openWizard(FesaDeployUpdateVersionWizard.ID, file);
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
		project.getFolder("src/test/fec7").create(true, true, null);
		WizardDialog dialog = Fixtures.openWizard(FesaNewInstanceWizard.ID, file);
		assertTrue(Fixtures.finish(dialog));
		assertTrue(Fixtures.read(project.getFile("src/test/fec7/Inst.instance")).contains("fec7_Ramp"));
		assertEquals(project.getFile("src/test/fec7/Inst.instance"), Fixtures.page().getActiveEditor().getEditorInput().getAdapter(IFile.class));
		Fixtures.page().closeAllEditors(false);
		dialog = Fixtures.openWizard(FesaNewInstanceWizard.ID, file);
		assertFalse(Fixtures.finish(dialog));
		assertTrue(Fixtures.console().contains("The FEC has an instance file already: fec7"));
	}

	@Test
	public void instanceEditorShowsAClassesDevicesInATableThatCopiesThem() throws Exception
	{
		final IProject project = deployUnitWithFec("Tabs");
		final IFile instance = project.getFile("src/test/fec1/Tabs.instance");
		final FesaInstantiationEditor editor = (FesaInstantiationEditor) IDE.openEditor(Fixtures.page(), instance);
		Fixtures.spin(500);
		final org.eclipse.swt.widgets.Control part = (org.eclipse.swt.widgets.Control) editor.getSite()
				.getService(org.eclipse.e4.ui.model.application.ui.basic.MPart.class).getWidget();
		final org.eclipse.swt.custom.CTabFolder folder = Fixtures.all(part, org.eclipse.swt.custom.CTabFolder.class).get(0);
		assertEquals("Ramp", folder.getItem(folder.getItemCount() - 1).getText());
		final org.eclipse.swt.widgets.Event show = new org.eclipse.swt.widgets.Event();
		show.item = folder.getItem(folder.getItemCount() - 1);
		folder.setSelection(folder.getItemCount() - 1);
		folder.notifyListeners(org.eclipse.swt.SWT.Selection, show);
		editor.setFocus();
		Fixtures.spin(300);
		final org.eclipse.swt.widgets.Table table = Fixtures.find(part, org.eclipse.swt.widgets.Table.class);
		assertEquals(1, table.getItemCount());
		final org.eclipse.swt.widgets.Menu menu = table.getMenu();
		menu.notifyListeners(org.eclipse.swt.SWT.Show, null);
		for (final org.eclipse.swt.widgets.MenuItem item : menu.getItems())
			if (item.getText().equals("Copy instance"))
				item.notifyListeners(org.eclipse.swt.SWT.Selection, null);
		Fixtures.spin(300);
		final String copied = ((org.eclipse.ui.texteditor.ITextEditor) editor.getAdapter(org.eclipse.ui.texteditor.ITextEditor.class))
				.getDocumentProvider().getDocument(editor.getEditorInput()).get();
		assertTrue(copied, copied.contains("name=\"fec1_Ramp\"") && copied.contains("name=\"fec1_Ramp1\""));
	}
}
