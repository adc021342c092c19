package cern.fesa.plugin.tests;

import static org.junit.Assert.assertEquals;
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
	@BeforeClass
	public static void watch()
	{
		Fixtures.watchDialogs();
	}

	@Test
	public void newClassProjectWizardCreatesAClassProjectWithItsDesign() throws Exception
	{
		final IProject project = Fixtures.newClassProject("Ramp", "1.0.0");
		assertTrue(project.hasNature(FesaPluginConstants.FESA_CLASSPROJECT_NATURE_ID));
		assertTrue(project.hasNature("org.eclipse.cdt.core.ccnature"));
		final IFile design = project.getFile("src/Ramp.design");
		assertTrue(design.exists());
		final String content = new String(Files.readAllBytes(design.getLocation().toFile().toPath()), StandardCharsets.UTF_8);
		assertTrue(content, content.contains("<class-name>Ramp</class-name>"));
		assertTrue(Fixtures.page().getActiveEditor() instanceof FesaClassEditor);
	}

	@Test
	public void validateMarksASchemaFaultAtItsLine() throws Exception
	{
		final IProject project = Fixtures.newClassProject("Faulty", "1.0.0");
		final IFile design = project.getFile("src/Faulty.design");
		final String valid = new String(Files.readAllBytes(design.getLocation().toFile().toPath()), StandardCharsets.UTF_8);
		final String faulty = valid.replace("type=\"double\"", "type=\"quaternion\"");
		design.setContents(new java.io.ByteArrayInputStream(faulty.getBytes(StandardCharsets.UTF_8)), true, false, null);
		Fixtures.page().closeAllEditors(false);
		IDE.openEditor(Fixtures.page(), design);
		Fixtures.runCommand("cern.fesa.plugin.commands.validate");
		Fixtures.waitForJobs();
		final IMarker[] markers = design.findMarkers(FesaPluginConstants.FESA_PROBLEM_MARKER, true, IResource.DEPTH_ZERO);
		assertTrue(markers.length > 0);
		int line = 0;
		final String[] lines = faulty.split("\n");
		for (int i = 0; i < lines.length; i++)
			if (lines[i].contains("quaternion"))
				line = i + 1;
		for (final IMarker marker : markers)
			assertEquals(line, marker.getAttribute(IMarker.LINE_NUMBER, -1));
	}
}
