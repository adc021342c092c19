/*
 * Tests the FESA editors through their SWT widgets and, where none is reachable, through private
 * FesaEditor fields read by reflection. widget gets a part's top control, showPage switches editor
 * tabs, texts and find walk tree items, and proposals computes content assist straight from a new
 * FesaEditorConfiguration. The tests cover the includes written on save, editing in the design
 * tree, outline labels, and proposals for field references and class names. They also cover an
 * autosave backup that restoreDesign copies back.
 */
package cern.fesa.plugin.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cern.fesa.plugin.core.FesaPluginConfigurator;
import cern.fesa.plugin.core.FesaPluginConstants;
import cern.fesa.plugin.editor.FesaClassEditor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.BeforeClass;
import org.junit.Test;

/** The FESA editors: design tree, source with content assist, outline, saving, autosave. */
public class EditorsTest
{
	@BeforeClass
	public static void watch()
	{
		Fixtures.watchDialogs();
	}

	private static Control widget(final Object part)
	{
		// A part's site gives the e4 MPart, whose widget is the part's top control that the
		// helpers search below.
		return (Control) ((org.eclipse.ui.IWorkbenchPart) part).getSite().getService(org.eclipse.e4.ui.model.application.ui.basic.MPart.class).getWidget();
	}

	private static List<String> texts(final TreeItem[] items, final int depth)
	{
		// Labels are collected depth first, each parent before its children. A depth of 4 reads
		// five levels, and a depth of 0 reads only the items given.
		final List<String> texts = new ArrayList<String>();
		for (final TreeItem item : items)
		{
			texts.add(item.getText());
			if (depth > 0)
			{
				// The Expand event is sent before reading children so a tree filled on demand
				// creates them.
				final org.eclipse.swt.widgets.Event expand = new org.eclipse.swt.widgets.Event();
				expand.item = item;
				item.getParent().notifyListeners(SWT.Expand, expand);
				item.setExpanded(true);
				texts.addAll(texts(item.getItems(), depth - 1));
			}
		}
		return texts;
	}

	private static void showPage(final IEditorPart editor, final String tab)
	{
		// Every tab folder of the editor is searched, and the first tab with that label is chosen.
		for (final CTabFolder folder : Fixtures.all(widget(editor), CTabFolder.class))
			for (final CTabItem item : folder.getItems())
				if (item.getText().equals(tab))
				{
					folder.setSelection(item);
					final org.eclipse.swt.widgets.Event event = new org.eclipse.swt.widgets.Event();
					event.item = item;
					// The Selection event is sent by hand because setSelection does not notify
					// listeners.
					folder.notifyListeners(SWT.Selection, event);
					Fixtures.spin(200);
					return;
				}
		// Reached only when no folder has a tab of that label.
		throw new AssertionError("no page " + tab);
	}

	@Test
	public void savingADesignWritesTheIncludeOfItsParentsView() throws Exception
	{
		final IFile design = Fixtures.newClassProject("Child", "1.0.0").getFile("src/Child.design");
		Fixtures.page().closeAllEditors(false);
		// An inheritance from Parent 1.2.0 is placed before interface. Saving must add an include
		// with both the project path and the lab delivery path of Parent_1.2.0_inherited.xml.
		Fixtures.write(design, Fixtures.read(design).replace("<interface>", "<relationship><inheritance><class-name>Parent</class-name>"
				+ "<class-major-version>1</class-major-version><class-minor-version>2</class-minor-version>"
				+ "<class-tiny-version>0</class-tiny-version></inheritance></relationship><interface>"));
		final FesaClassEditor editor = (FesaClassEditor) IDE.openEditor(Fixtures.page(), design);
		editor.doSave(new NullProgressMonitor());
		final String saved = Fixtures.read(design);
		assertTrue(saved, saved.contains("<include>") && saved.contains("Parent/generated/xml/Parent_1.2.0_inherited.xml")
				&& saved.contains("fesa-lab/deliveries/x86_64/Parent/1.2.0/generated/xml/Parent_1.2.0_inherited.xml"));
	}

	@Test
	public void designTreeHidesTheIdsAndEditsValuesInTheDocument() throws Exception
	{
		final IFile design = Fixtures.newClassProject("Tree", "1.0.0").getFile("src/Tree.design");
		final IEditorPart editor = IDE.openEditor(Fixtures.page(), design);
		showPage(editor, "Design");
		final Tree tree = Fixtures.find(widget(editor), Tree.class);
		// Four levels of expansion below the top items show the property and its name, while the
		// id must stay hidden.
		final List<String> shown = texts(tree.getItems(), 4);
		assertTrue(shown.toString(), shown.contains("property") && shown.contains("name") && !shown.contains("id"));

		// The design tree viewer lives in FesaEditor's private field designEditor.
		final java.lang.reflect.Field field = cern.fesa.plugin.editor.FesaEditor.class.getDeclaredField("designEditor");
		field.setAccessible(true);
		final TreeViewer viewer = (TreeViewer) field.get(editor);
		final ICellModifier modifier = viewer.getCellModifier();
		assertTrue(modifier instanceof cern.fesa.plugin.editor.autocomplete.internal.FesaXMLCellModifier);
		TreeItem name = null;
		// The search keeps the first item labelled name whose value is Acquisition, in the order
		// of the first tree's top items.
		for (final TreeItem item : Fixtures.all(tree, Tree.class).get(0).getItems())
			name = name != null ? name : find(item, "name", "Acquisition");
		// Column property 1 is the value column. The change must reach the editor's document as
		// name="Readout".
		modifier.modify(name, (String) viewer.getColumnProperties()[1], "Readout");
		assertTrue(((ITextEditor) editor.getAdapter(ITextEditor.class)).getDocumentProvider()
				.getDocument(editor.getEditorInput()).get().contains("name=\"Readout\""));
	}

	private static TreeItem find(final TreeItem item, final String text, final String value)
	{
		// Matches on column 0's label and column 1's value; children are then searched depth
		// first, and null means no match below this item.
		if (item.getText().equals(text) && item.getText(1).equals(value))
			return item;
		for (final TreeItem child : item.getItems())
		{
			final TreeItem found = find(child, text, value);
			if (found != null)
				return found;
		}
		return null;
	}

	@Test
	public void outlineLabelsElementsByTheirNames() throws Exception
	{
		final IFile design = Fixtures.newClassProject("Outlined", "1.0.0").getFile("src/Outlined.design");
		IDE.openEditor(Fixtures.page(), design);
		final IViewPart outline = Fixtures.page().showView(IPageLayout.ID_OUTLINE);
		Fixtures.spin(500);
		final Tree tree = Fixtures.find(widget(outline), Tree.class);
		assertTrue(texts(tree.getItems(), 3).contains("property Acquisition"));
	}

	@Test
	public void contentAssistOffersTheFieldsAValueItemMayReferTo() throws Exception
	{
		final IFile design = Fixtures.newClassProject("Assisted", "1.0.0").getFile("src/Assisted.design");
		Fixtures.page().closeAllEditors(false);
		// field-ref is emptied and a field gain is added. The proposals must list value, then
		// gain.
		Fixtures.write(design, Fixtures.read(design).replace("field-ref=\"value\"", "field-ref=\"\"")
				.replace("</data>", "<field name=\"gain\" type=\"double\"/></data>"));
		final IEditorPart editor = IDE.openEditor(Fixtures.page(), design);
		showPage(editor, "Source");
		// The document is validated before proposals are asked for.
		Fixtures.runCommand("cern.fesa.plugin.commands.validate");
		final ITextEditor text = (ITextEditor) editor.getAdapter(ITextEditor.class);
		final String content = text.getDocumentProvider().getDocument(editor.getEditorInput()).get();
		// The offset lies between the two quotes of the empty field-ref.
		final List<String> proposals = proposals(text, content.indexOf("field-ref=\"\"") + "field-ref=\"".length());
		assertEquals(java.util.Arrays.asList("value", "gain"), proposals);

		// An attribute that has no value yet gets the default proposals, with no error.
		final int dialogs = Fixtures.DIALOGS.size();
		final org.eclipse.jface.text.IDocument document = text.getDocumentProvider().getDocument(editor.getEditorInput());
		// field-ref now has no value and is directly followed by "/>". The offset is just after
		// the attribute name.
		document.set(content.replace("field-ref=\"\" name=\"value\"", "name=\"value\" field-ref"));
		proposals(text, document.get().indexOf("field-ref/>") + "field-ref".length());
		Fixtures.spin(300);
		// The dialog count must not change, meaning no error dialog was shown.
		assertEquals(Fixtures.DIALOGS.toString(), dialogs, Fixtures.DIALOGS.size());
	}

	/** The proposals of the processors the design editor's source page is configured with, at the offset. */
	private static List<String> proposals(final ITextEditor text, final int offset) throws Exception
	{
		final org.eclipse.wst.sse.ui.internal.StructuredTextViewer viewer = ((org.eclipse.wst.sse.ui.StructuredTextEditor) text).getTextViewer();
		// A new configuration builds its own content assistant on the editor's viewer, rather than
		// using the editor's.
		final org.eclipse.jface.text.contentassist.IContentAssistant assistant = new cern.fesa.plugin.editor.autocomplete.internal.FesaEditorConfiguration()
				.getContentAssistant(viewer);
		// The partition's content type at the offset picks which processor is asked.
		final String partition = org.eclipse.jface.text.TextUtilities.getContentType(viewer.getDocument(),
				org.eclipse.wst.sse.core.internal.provisional.text.IStructuredPartitioning.DEFAULT_STRUCTURED_PARTITIONING, offset, false);
		final List<String> proposals = new ArrayList<String>();
		for (final org.eclipse.jface.text.contentassist.ICompletionProposal proposal : assistant.getContentAssistProcessor(partition)
				.computeCompletionProposals(viewer, offset))
			proposals.add(proposal.getDisplayString());
		return proposals;
	}

	@Test
	public void contentAssistOffersTheOtherClassesOfTheWorkspaceAndOfTheLab() throws Exception
	{
		final IProject delivered = Fixtures.newClassProject("Delivered", "1.0.0");
		// Delivered is delivered through the wizard, then its project is deleted, so it can only
		// come from the lab deliveries. Local stays in the workspace.
		final org.eclipse.jface.wizard.WizardDialog dialog = Fixtures.openWizard(cern.fesa.plugin.wizard.export.FesaDeliveryClassWizard.ID,
				delivered.getFile("src/Delivered.design"));
		Fixtures.finish(dialog);
		Fixtures.waitForJobs();
		delivered.delete(true, null);
		Fixtures.newClassProject("Local", "1.0.0");
		final IFile design = Fixtures.newClassProject("Associated", "1.0.0").getFile("src/Associated.design");
		Fixtures.page().closeAllEditors(false);
		Fixtures.write(design, Fixtures.read(design).replace("<interface>", "<relationship><association><class-name></class-name>"
				+ "<class-major-version>0</class-major-version><class-minor-version>1</class-minor-version>"
				+ "<class-tiny-version>0</class-tiny-version></association></relationship><interface>"));
		final IEditorPart editor = IDE.openEditor(Fixtures.page(), design);
		showPage(editor, "Source");
		Fixtures.runCommand("cern.fesa.plugin.commands.validate");
		final ITextEditor text = (ITextEditor) editor.getAdapter(ITextEditor.class);
		final String content = text.getDocumentProvider().getDocument(editor.getEditorInput()).get();
		final List<String> proposals = proposals(text, content.indexOf("<class-name></class-name>") + "<class-name>".length());
		// Other classes of both kinds are offered, but not Associated, the class being edited.
		assertTrue(proposals.toString(), proposals.contains("Delivered") && proposals.contains("Local") && !proposals.contains("Associated"));
	}

	@Test
	public void autosaveKeepsABackupThatRestoreDesignCopiesBack() throws Exception
	{
		final IProject project = Fixtures.newClassProject("Saved", "1.0.0");
		final IFile design = project.getFile("src/Saved.design");
		final IEditorPart editor = IDE.openEditor(Fixtures.page(), design);
		final ITextEditor text = (ITextEditor) editor.getAdapter(ITextEditor.class);
		final org.eclipse.jface.text.IDocument document = text.getDocumentProvider().getDocument(editor.getEditorInput());
		// The non-ASCII comment checks that its characters survive the backup and the restore
		// unchanged.
		document.set(document.get().replace("<extensible>true</extensible>", "<extensible>false</extensible><!-- \u00c5ngstr\u00f6m -->"));
		// The validity timer thread is read from a private field so the test can wait for it to
		// end.
		final java.lang.reflect.Field timerField = cern.fesa.plugin.editor.FesaEditor.class.getDeclaredField("validityTimer");
		timerField.setAccessible(true);
		final Thread timer = (Thread) timerField.get(editor);
		editor.setFocus();
		// The save job is started with the second configured delay and stopped once the backup
		// file exists on disk.
		FesaPluginConfigurator.saveJob.startSaveJob(FesaPluginConstants.SAVE_DELAYS_MS[1]);
		final IFile backup = project.getFile("src/Saved.design.bckup");
		Fixtures.waitFor("the backup", () -> backup.getLocation().toFile().exists());
		FesaPluginConfigurator.saveJob.stopSaveJob();
		assertTrue(Fixtures.read(backup).startsWith("<!-- Autosave at "));
		// Editors are closed without saving, so the design file must keep extensible true and no
		// FESA editor remains current.
		Fixtures.page().closeAllEditors(false);
		assertNull(FesaPluginConfigurator.getDefault().getCurrentFesaEditor());
		Fixtures.waitFor("the closed editor's validity timer to end", () -> !timer.isAlive());
		assertFalse(Fixtures.read(design).contains("<extensible>false</extensible>"));

		// The backup is opened in the class editor so that restoreDesign acts on it.
		IDE.openEditor(Fixtures.page(), backup, FesaClassEditor.ID);
		Fixtures.runCommand("cern.fesa.plugin.commands.restoreDesign");
		assertTrue(Fixtures.read(design).contains("<extensible>false</extensible><!-- \u00c5ngstr\u00f6m -->"));
		// The design must equal the backup without its first line, the autosave header up to the
		// first line break.
		assertEquals(Fixtures.read(backup).substring(Fixtures.read(backup).indexOf('\n') + 1), Fixtures.read(design));
	}
}
