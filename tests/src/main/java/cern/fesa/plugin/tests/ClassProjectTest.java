/*
 * Exercises the plug-in's class-project features inside a running workbench. Each test makes its
 * own project through Fixtures, drives a wizard or runs a command by its id, and then checks the
 * resulting files, natures, markers, make targets, views or active editor. All tests share one
 * workbench page and workspace, and each one gives its projects names that no other test here
 * uses. Where a command starts jobs, Fixtures.waitForJobs is called before anything is read.
 * Several tests close all editors before writing a design on disk and then reopen it or select it.
 */
package cern.fesa.plugin.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cern.fesa.plugin.core.FesaPluginConstants;
import cern.fesa.plugin.editor.FesaClassEditor;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.ui.ide.IDE;
import org.junit.BeforeClass;
import org.junit.Test;

/** Class projects: creating one, validating its design. */
public class ClassProjectTest
{
	/**
	 * Runs once before any test of this class, so the dialog watching is already in place when the
	 * first wizard or command runs.
	 */
	@BeforeClass
	public static void watch()
	{
		Fixtures.watchDialogs();
	}

	@Test
	public void newClassProjectWizardCreatesAClassProjectWithItsDesign() throws Exception
	{
		// A new class project must have the FESA class nature and also the C++ nature, get a
		// design under src named after the class, and leave the class editor active.
		final IProject project = Fixtures.newClassProject("Ramp", "1.0.0");
		assertTrue(project.hasNature(FesaPluginConstants.FESA_CLASSPROJECT_NATURE_ID));
		assertTrue(project.hasNature("org.eclipse.cdt.core.ccnature"));
		final IFile design = project.getFile("src/Ramp.design");
		assertTrue(design.exists());
		final String content = new String(Files.readAllBytes(design.getLocation().toFile().toPath()), StandardCharsets.UTF_8);
		assertTrue(content, content.contains("<class-name>Ramp</class-name>"));
		assertTrue(Fixtures.page().getActiveEditor() instanceof FesaClassEditor);
		// The C++ discovery is set up for each language of the project's configuration, each with its own settings.
		final org.eclipse.cdt.managedbuilder.core.IConfiguration configuration = org.eclipse.cdt.managedbuilder.core.ManagedBuildManager
				.getConfigurationForDescription(org.eclipse.cdt.core.model.CoreModel.getDefault().getProjectDescription(project).getConfigurations()[0]);
		// The info map holds one scanner-discovery settings object per language of the first
		// configuration.
		final java.util.Collection<org.eclipse.cdt.make.core.scannerconfig.IScannerConfigBuilderInfo2> discovery = org.eclipse.cdt.build.internal.core.scannerconfig2.CfgScannerConfigProfileManager
				.getCfgScannerConfigBuildInfo(configuration).getInfoMap().values();
		// Identity is used on purpose: if both languages mapped to one shared object, an
		// equals-based or identity set would both hold it once. This set counts separate objects,
		// so two entries sharing one object give 1 and fail the next assertion.
		final java.util.Set<Object> distinct = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<Object, Boolean>());
		distinct.addAll(discovery);
		assertEquals(2, distinct.size());
		// Every language must have auto-discovery enabled and the GCC per-project profile
		// selected.
		for (final org.eclipse.cdt.make.core.scannerconfig.IScannerConfigBuilderInfo2 info : discovery)
			assertTrue(info.isAutoDiscoveryEnabled() && info.getSelectedProfileId().equals("org.eclipse.cdt.make.core.GCCStandardMakePerProjectProfile"));
	}

	@Test
	public void validateMarksASchemaFaultAtItsLine() throws Exception
	{
		final IProject project = Fixtures.newClassProject("Faulty", "1.0.0");
		final IFile design = project.getFile("src/Faulty.design");
		Fixtures.runCommand("cern.fesa.plugin.commands.validate");
		// A freshly created design must validate with no problem markers; this baseline makes the
		// markers below come from the edit alone.
		assertEquals(0, design.findMarkers(FesaPluginConstants.FESA_PROBLEM_MARKER, true, IResource.DEPTH_ZERO).length);
		final String valid = new String(Files.readAllBytes(design.getLocation().toFile().toPath()), StandardCharsets.UTF_8);
		// Every occurrence of the type double becomes quaternion, so the schema fault sits on each
		// line that had a double.
		final String faulty = valid.replace("type=\"double\"", "type=\"quaternion\"");
		design.setContents(new java.io.ByteArrayInputStream(faulty.getBytes(StandardCharsets.UTF_8)), true, false, null);
		Fixtures.page().closeAllEditors(false);
		// The editor is closed and reopened on the edited file, so the validate command runs with
		// the design as active editor.
		IDE.openEditor(Fixtures.page(), design);
		Fixtures.runCommand("cern.fesa.plugin.commands.validate");
		// Markers can be added by jobs, so they are read only after those jobs end.
		Fixtures.waitForJobs();
		final IMarker[] markers = design.findMarkers(FesaPluginConstants.FESA_PROBLEM_MARKER, true, IResource.DEPTH_ZERO);
		assertTrue(markers.length > 0);
		int line = 0;
		final String[] lines = faulty.split("\n");
		for (int i = 0; i < lines.length; i++)
			if (lines[i].contains("quaternion"))
				line = i + 1;
		// A marker without a line number reads as -1, which never equals a real line, so such a
		// marker fails.
		for (final IMarker marker : markers)
			assertEquals(line, marker.getAttribute(IMarker.LINE_NUMBER, -1));
	}

	@Test
	public void convertCommandsGivePlainProjectsTheFesaAndCppNatures() throws Exception
	{
		// Each row is: project name, command suffix, and the FESA nature that command must add.
		for (final String[] kind : new String[][] { { "PlainClass", "convertToClassProject", FesaPluginConstants.FESA_CLASSPROJECT_NATURE_ID },
				{ "PlainUnit", "convertToDeployUnitProject", FesaPluginConstants.FESA_DEPLOYPROJECT_NATURE_ID } })
		{
			final IProject project = Fixtures.project(kind[0]);
			// The project is created and opened bare, with no natures, so every nature asserted
			// below comes from the command.
			project.create(null);
			project.open(null);
			// The command is run with this project selected in the Project Explorer.
			Fixtures.selectInProjectExplorer(project);
			Fixtures.runCommand("cern.fesa.plugin.commands." + kind[1]);
			assertTrue(project.hasNature(kind[2]));
			assertTrue(project.hasNature("org.eclipse.cdt.core.cnature"));
			assertTrue(project.hasNature("org.eclipse.cdt.core.ccnature"));
		}
	}

	@Test
	public void synchronizeClassCodeGeneratesSourcesViewsAndMakeTargets() throws Exception
	{
		final IProject project = Fixtures.newClassProject("Sync", "1.0.0");
		IDE.openEditor(Fixtures.page(), project.getFile("src/Sync.design"));
		Fixtures.runCommand("cern.fesa.plugin.commands.synchronizeSourceCodeDesign");
		Fixtures.waitForJobs();
		final java.io.File folder = project.getLocation().toFile();
		// Synchronizing must write both C++ sources and XML views under generated.
		assertTrue(new java.io.File(folder, "generated/cpp/Sync/Property.h").isFile());
		assertTrue(new java.io.File(folder, "generated/xml/Sync_0.1.0_inherited.xml").isFile());
		final java.util.List<String> targets = new java.util.ArrayList<String>();
		for (final org.eclipse.cdt.make.core.IMakeTarget target : org.eclipse.cdt.make.core.MakeCorePlugin.getDefault().getTargetManager().getTargets(project))
			targets.add(target.getName());
		// The list is the failure message, so a failing run shows the target names that were
		// found.
		assertTrue(targets.toString(), targets.contains("all CPU=x86_64") && targets.contains("install CPU=aarch64"));
		// getReindexed is only on the internal IndexManager class, hence the cast. The project
		// must have been reindexed by name.
		assertTrue(((org.eclipse.cdt.internal.core.IndexManager) org.eclipse.cdt.core.CCorePlugin.getIndexManager()).getReindexed().contains("Sync"));

		// A second run, with the make targets already there, regenerates the views too.
		final java.io.File inherited = new java.io.File(folder, "generated/xml/Sync_0.1.0_inherited.xml");
		// Asserting the delete succeeded means that finding the file again below can only come
		// from regeneration.
		assertTrue(inherited.delete());
		Fixtures.runCommand("cern.fesa.plugin.commands.synchronizeSourceCodeDesign");
		Fixtures.waitForJobs();
		assertTrue(inherited.isFile());
	}

	@Test
	public void generateBeansWritesTheTestClient() throws Exception
	{
		final IProject project = Fixtures.newClassProject("Beans", "1.0.0");
		IDE.openEditor(Fixtures.page(), project.getFile("src/Beans.design"));
		Fixtures.runCommand("cern.fesa.plugin.commands.generateBeans");
		final String client = new String(Files.readAllBytes(project.getLocation().append("generated/java/BeansTestClient.java").toFile().toPath()),
				StandardCharsets.UTF_8);
		// The bean generation must write a test client under generated/java whose source mentions
		// getAcquisition.
		assertTrue(client, client.contains("getAcquisition"));
	}

	@Test
	public void classDocumentationIsCreatedOpenedAndTurnedIntoHtml() throws Exception
	{
		final IProject project = Fixtures.newClassProject("Documented", "1.0.0");
		IDE.openEditor(Fixtures.page(), project.getFile("src/Documented.design"));
		// Generating documentation must create the classdoc under doc, named after the class, and
		// open it in the classdoc editor.
		Fixtures.runCommand("cern.fesa.plugin.commands.generateDocumentation");
		final IFile classDoc = project.getFile("doc/Documented.classdoc");
		assertTrue(classDoc.exists());
		assertTrue(Fixtures.page().getActiveEditor() instanceof cern.fesa.plugin.editor.FesaClassDocEditor);
		// The browser view is shown before the HTML command so that the command can point it at
		// the generated page. Its URL is checked and the view is then hidden again.
		final org.eclipse.ui.IViewPart browser = Fixtures.page().showView(cern.fesa.plugin.view.FesaBrowserView.ID, null, org.eclipse.ui.IWorkbenchPage.VIEW_VISIBLE);
		Fixtures.runCommand("cern.fesa.plugin.commands.generateHTMLDocumentation");
		assertTrue(ViewsTest.url(browser).endsWith("/Documented/doc/Documented.html"));
		Fixtures.page().hideView(browser);
		final String html = new String(Files.readAllBytes(project.getLocation().append("doc/Documented.html").toFile().toPath()),
				StandardCharsets.UTF_8);
		assertTrue(html, html.contains("<h1>Documented</h1>"));

		// A project named otherwise than its class.
		Fixtures.page().closeAllEditors(false);
		final org.eclipse.core.resources.IProjectDescription renamed = project.getDescription();
		renamed.setName("DocumentedElsewhere");
		project.move(renamed, true, null);
		final IProject moved = Fixtures.project("DocumentedElsewhere");
		// The old classdoc is deleted so that its reappearance shows regeneration. Its name still
		// follows the class Documented, not the project name DocumentedElsewhere.
		moved.getFile("doc/Documented.classdoc").delete(true, null);
		IDE.openEditor(Fixtures.page(), moved.getFile("src/Documented.design"));
		Fixtures.runCommand("cern.fesa.plugin.commands.generateDocumentation");
		assertTrue(moved.getFile("doc/Documented.classdoc").exists());
		assertTrue(Fixtures.page().getActiveEditor() instanceof cern.fesa.plugin.editor.FesaClassDocEditor);
	}

	@Test
	public void copyClassMakesARenamedClassProjectInDevelopment() throws Exception
	{
		final IProject original = Fixtures.newClassProject("Original", "1.0.0");
		final org.eclipse.jface.wizard.WizardDialog dialog = Fixtures.openWizard(cern.fesa.plugin.wizard.New.FesaCopyClassWizard.ID,
				original.getFile("src/Original.design"));
		// The copy wizard is opened on the original's design; the new name is typed into its
		// current page.
		Fixtures.type(dialog.getCurrentPage(), "Duplicate");
		assertTrue(Fixtures.finish(dialog));
		final IProject copy = Fixtures.project("Duplicate");
		assertTrue(copy.hasNature(FesaPluginConstants.FESA_CLASSPROJECT_NATURE_ID));
		final String design = Fixtures.read(copy.getFile("src/Duplicate.design"));
		// The copy's design must carry the new class name and a class-tiny-version of 1.
		assertTrue(design, design.contains("<class-name>Duplicate</class-name>") && design.contains("<class-tiny-version>1</class-tiny-version>"));

		// A design that cannot be read offers no name to copy it under.
		final IFile broken = original.getFile("src/Broken.design");
		// An unclosed start tag makes the design unreadable XML; the wizard page must then hold no
		// Text field at all.
		broken.create(new java.io.ByteArrayInputStream("<equipment-model".getBytes(StandardCharsets.UTF_8)), true, null);
		final org.eclipse.jface.wizard.WizardDialog refused = Fixtures.openWizard(cern.fesa.plugin.wizard.New.FesaCopyClassWizard.ID, broken);
		assertEquals(null, Fixtures.find(refused.getCurrentPage().getControl(), org.eclipse.swt.widgets.Text.class));
		refused.close();
		// The broken file is removed, since an ill-formed design left in the workspace is what the
		// IllFormed test deletes its project for.
		broken.delete(true, null);
	}

	@Test
	public void updateVersionWizardMovesTheDesignToAnotherRelease() throws Exception
	{
		final IProject project = Fixtures.newClassProject("Upgraded", "1.0.0");
		final IFile design = project.getFile("src/Upgraded.design");
		IDE.openEditor(Fixtures.page(), design);
		final org.eclipse.jface.wizard.WizardDialog dialog = Fixtures.openWizard(cern.fesa.plugin.wizard.New.FesaDesignUpdateVersionWizard.ID, design);
		Fixtures.choose(dialog.getCurrentPage(), "1.1.0");
		assertTrue(Fixtures.finish(dialog));
		final String content = Fixtures.read(design);
		// The design must now name the chosen release both in fesa-version and in its schema
		// location.
		assertTrue(content, content.contains("<fesa-version>1.1.0</fesa-version>") && content.contains("1.1.0/design.xsd"));
		// The version change must also have removed the project's discovered C++ build info,
		// recorded here under the project name.
		assertTrue(org.eclipse.cdt.make.core.MakeCorePlugin.getDefault().getRemovedDiscoveredInfos().contains("Upgraded"));
	}

	@Test
	public void importTurnsAnOldDesignIntoADesignOfTheChosenRelease() throws Exception
	{
		final IProject project = Fixtures.newClassProject("Legacy", "1.0.0");
		Fixtures.page().closeAllEditors(false);
		final IFile design = project.getFile("src/Legacy.design");
		// The design is overwritten with the older class format: version as an attribute, property
		// and field as plain elements.
		Fixtures.write(design, "<class name=\"Legacy\" version=\"2.3.4\"><description>Old one</description>"
				+ "<property name=\"Status\"/><field name=\"counter\" type=\"int32_t\"/></class>");
		final org.eclipse.jface.wizard.WizardDialog dialog = Fixtures.openWizard(cern.fesa.plugin.wizard.Import.FesaImport210ClassWizard.ID, project);
		final org.eclipse.jface.wizard.IWizardPage[] pages = ((org.eclipse.jface.wizard.Wizard) dialog.getCurrentPage().getWizard()).getPages();
		// The wizard opened on the project must preselect the design; the steps below redo that
		// choice through the page's own controls.
		assertTrue(((cern.fesa.plugin.pages.FesaSelectFileWizardPage) pages[0]).getSelectedResources().contains(design));
		// Button text may hold an & mnemonic, so it is stripped before comparing with Deselect
		// All.
		for (final org.eclipse.swt.widgets.Button button : Fixtures.all(pages[0].getControl(), org.eclipse.swt.widgets.Button.class))
			if (button.getText().replace("&", "").equals("Deselect All"))
				button.notifyListeners(org.eclipse.swt.SWT.Selection, null);
		final org.eclipse.swt.widgets.Tree folders = Fixtures.find(pages[0].getControl(), org.eclipse.swt.widgets.Tree.class);
		for (final org.eclipse.swt.widgets.TreeItem item : folders.getItems())
		{
			// setExpanded sends no SWT.Expand event, so the event is sent by hand first, letting
			// the tree's expand listeners run before the children are read.
			final org.eclipse.swt.widgets.Event expand = new org.eclipse.swt.widgets.Event();
			expand.item = item;
			folders.notifyListeners(org.eclipse.swt.SWT.Expand, expand);
			item.setExpanded(true);
			for (final org.eclipse.swt.widgets.TreeItem child : item.getItems())
				if (child.getText().equals("src"))
				{
					folders.setSelection(child);
					// setSelection sends no Selection event either, so one carrying the src item
					// is sent to make the page list that folder's files.
					final org.eclipse.swt.widgets.Event select = new org.eclipse.swt.widgets.Event();
					select.item = child;
					folders.notifyListeners(org.eclipse.swt.SWT.Selection, select);
				}
		}
		final org.eclipse.swt.widgets.Table files = Fixtures.find(pages[0].getControl(), org.eclipse.swt.widgets.Table.class);
		for (final org.eclipse.swt.widgets.TableItem item : files.getItems())
			if (item.getText().equals("Legacy.design"))
			{
				item.setChecked(true);
				// setChecked alone notifies no one; a Selection event with detail CHECK is sent
				// the way a click on the checkbox would send it.
				final org.eclipse.swt.widgets.Event check = new org.eclipse.swt.widgets.Event();
				check.item = item;
				check.detail = org.eclipse.swt.SWT.CHECK;
				files.notifyListeners(org.eclipse.swt.SWT.Selection, check);
			}
		Fixtures.choose(pages[1], "1.1.0");
		assertTrue(Fixtures.finish(dialog));
		final String imported = Fixtures.read(design);
		// The import must take the major version 2 from version 2.3.4, set the chosen release
		// 1.1.0, and keep the property, the field and the description.
		assertTrue(imported, imported.contains("<class-major-version>2</class-major-version>") && imported.contains("<fesa-version>1.1.0</fesa-version>")
				&& imported.contains("name=\"Status\"") && imported.contains("name=\"counter\"") && imported.contains("Old one"));
	}

	@Test
	public void anIllFormedDesignGetsAMarkerWithItsLocation() throws Exception
	{
		final IFile design = Fixtures.newClassProject("IllFormed", "1.0.0").getFile("src/IllFormed.design");
		Fixtures.page().closeAllEditors(false);
		// The editor is closed before the file is rewritten. Swapping one closing tag makes the
		// XML ill-formed rather than merely invalid against the schema.
		Fixtures.write(design, Fixtures.read(design).replace("</interface>", "</interfase>"));
		IDE.openEditor(Fixtures.page(), design);
		Fixtures.runCommand("cern.fesa.plugin.commands.validate");
		final IMarker[] markers = design.findMarkers(FesaPluginConstants.FESA_PROBLEM_MARKER, true, IResource.DEPTH_ZERO);
		// Exactly one marker is expected, and its LOCATION attribute must be the file's full OS
		// path.
		assertEquals(1, markers.length);
		assertEquals(design.getLocation().toOSString(), markers[0].getAttribute(IMarker.LOCATION));
		// An ill-formed design would stop the listing of the workspace's classes.
		Fixtures.page().closeAllEditors(false);
		// Deleting the whole project removes the ill-formed design from the workspace.
		design.getProject().delete(true, null);
	}

	@Test
	public void codeIsNotGeneratedForAnInvalidDesignAfterAValidOne() throws Exception
	{
		final IProject valid = Fixtures.newClassProject("Fine", "1.0.0");
		Fixtures.page().closeAllEditors(false);
		// With editors closed, the command is run on the Project Explorer selection, and the valid
		// design must produce generated sources.
		Fixtures.selectInProjectExplorer(valid.getFile("src/Fine.design"));
		Fixtures.runCommand("cern.fesa.plugin.commands.synchronizeSourceCodeDesign");
		Fixtures.waitForJobs();
		assertTrue(valid.getLocation().append("generated/cpp/Fine/Property.h").toFile().isFile());

		final IProject invalid = Fixtures.newClassProject("Unfit", "1.0.0");
		final IFile design = invalid.getFile("src/Unfit.design");
		Fixtures.page().closeAllEditors(false);
		// The state is set to a value other than development; the design then must not pass, and
		// code must not be generated from it.
		Fixtures.write(design, Fixtures.read(design).replace("<state>development</state>", "<state>broken</state>"));
		Fixtures.selectInProjectExplorer(design);
		Fixtures.runCommand("cern.fesa.plugin.commands.synchronizeSourceCodeDesign");
		Fixtures.waitForJobs();
		// Not even the generated/cpp folder may exist, so nothing from the earlier valid run
		// carries over to this project.
		assertFalse(invalid.getLocation().append("generated/cpp").toFile().exists());
	}
}
