/*
 * Tests for the FESA plugin's views that run inside the workbench and fire SWT events straight at
 * the widgets instead of using real input. The helpers item, select and menu search a Tree, select
 * and click an item, and choose a context-menu entry by its label. url waits until a Browser in
 * the workbench window leaves an empty or about:blank address. Each test builds projects through
 * Fixtures, opens a view, acts on it and then checks files, editors, markers, listener counts or
 * log entries. Several tests attach a temporary ILogListener to require that an action logs
 * nothing.
 */
package cern.fesa.plugin.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cern.fesa.controllayer.FesaLabConfigurator;
import cern.fesa.plugin.core.FesaPluginConstants;
import cern.fesa.plugin.editor.FesaClassEditor;
import cern.fesa.plugin.view.FesaBrowserView;
import cern.fesa.plugin.view.FesaConsoleView;
import cern.fesa.plugin.view.FesaProblemsView;
import cern.fesa.plugin.view.FesaWelcomeView;
import cern.fesa.plugin.view.workspace.FesaWorkspace;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.DecorationContext;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.navigator.CommonNavigator;
import org.junit.BeforeClass;
import org.junit.Test;

/** The FESA views. */
public class ViewsTest
{
	/**
	 * Runs once before the tests; the outside-project test later compares the size of
	 * Fixtures.DIALOGS to see that a dialog opened.
	 */
	@BeforeClass
	public static void watch()
	{
		Fixtures.watchDialogs();
	}

	/**
	 * Depth-first search for the first item whose text equals text exactly, or null when none
	 * matches. Before it reads an item's children it sends SWT.Expand to the tree's listeners and
	 * marks the item expanded, so that listeners which fill children on expansion run first. Items
	 * with no children are passed over without that event. For example, a search for
	 * "Explored.design" checks the project row, expands it and then searches its children.
	 */
	private static TreeItem item(final TreeItem[] items, final String text)
	{
		for (final TreeItem item : items)
		{
			if (item.getText().equals(text))
				return item;
			if (item.getItemCount() == 0)
				continue;
			final org.eclipse.swt.widgets.Event expand = new org.eclipse.swt.widgets.Event();
			expand.item = item;
			item.getParent().notifyListeners(SWT.Expand, expand);
			item.setExpanded(true);
			// A match at any depth ends the whole search; a null result moves on to the next
			// sibling.
			final TreeItem found = item(item.getItems(), text);
			if (found != null)
				return found;
		}
		return null;
	}

	/** Clicks the item of that label in the tree. */
	private static void select(final Tree tree, final String label)
	{
		// The Fixtures.spin call comes before the search, so the tree has a chance to fill first.
		// If no item matches, the assertion fails with the label as its message.
		Fixtures.spin(300);
		final TreeItem item = item(tree.getItems(), label);
		assertNotNull(label, item);
		// setSelection does not send a selection event, so the event carrying the item is fired by
		// hand to reach the view's listeners.
		tree.setSelection(item);
		final org.eclipse.swt.widgets.Event click = new org.eclipse.swt.widgets.Event();
		click.item = item;
		tree.notifyListeners(SWT.Selection, click);
		Fixtures.spin(100);
	}

	/** Clicks the item of the view's context menu that has that label. */
	private static void menu(final Tree tree, final String label)
	{
		final Menu menu = tree.getMenu();
		// Sending SWT.Show first lets a menu that fills itself on show add its items before they
		// are read.
		menu.notifyListeners(SWT.Show, null);
		for (final MenuItem item : menu.getItems())
			if (item.getText().replace("&", "").equals(label))
			{
				item.notifyListeners(SWT.Selection, null);
				// Hide is sent after the click to pair with the earlier Show.
				menu.notifyListeners(SWT.Hide, null);
				return;
			}
		// A label with no matching item fails the test.
		throw new AssertionError("no menu item " + label);
	}

	static String url(final IViewPart view)
	{
		// The Browser is searched for in the whole workbench window shell, not only inside the
		// view, so the result is whichever browser Fixtures.find returns.
		final Browser browser = Fixtures.find(Fixtures.page().getWorkbenchWindow().getShell(), Browser.class);
		assertNotNull("a browser in " + view, browser);
		// The browser starts out empty or on about:blank, so the loop waits until a real page
		// address appears.
		Fixtures.waitFor("the page", () -> !browser.getUrl().isEmpty() && !browser.getUrl().equals("about:blank"));
		return browser.getUrl();
	}

	@Test
	public void fesaExplorerListsTheFilesAndValidatesAndSynchronizesFromItsMenu() throws Exception
	{
		final IProject project = Fixtures.newClassProject("Explored", "1.0.0");
		Fixtures.page().closeAllEditors(false);
		final FesaWorkspace view = (FesaWorkspace) Fixtures.page().showView(FesaWorkspace.ID);
		Fixtures.spin(300);
		// The view's Tree is found inside the widget of its e4 MPart, which is taken from the
		// site's services.
		final Tree tree = Fixtures.find((org.eclipse.swt.widgets.Control) view.getSite().getService(org.eclipse.e4.ui.model.application.ui.basic.MPart.class)
				.getWidget(), Tree.class);
		select(tree, "Explored.design");
		// The platform's object contributions ask the file for its resource adapter.
		assertEquals(null, org.eclipse.core.runtime.Adapters.adapt(item(tree.getItems(), "Explored.design").getData(),
				org.eclipse.ui.IContributorResourceAdapter.class));
		// Validate is expected to open the design in a FesaClassEditor, which takes focus.
		menu(tree, "Validate");
		Fixtures.spin(300);
		assertTrue(Fixtures.page().getActiveEditor() instanceof FesaClassEditor);
		// The explorer is activated again so that its selection and menu act on the view and not
		// on the editor.
		Fixtures.page().activate(view);
		select(tree, "Explored.design");
		menu(tree, "Synchronize Code");
		// The jobs are awaited before the generated header is checked.
		Fixtures.waitForJobs();
		assertTrue(project.getLocation().append("generated/cpp/Explored/Property.h").toFile().isFile());
		// The file actions take files alone: clicks on a project or a folder raise nothing.
		final List<org.eclipse.core.runtime.IStatus> errors = new ArrayList<org.eclipse.core.runtime.IStatus>();
		final org.eclipse.core.runtime.ILogListener listener = (status, plugin) -> errors.add(status);
		org.eclipse.core.runtime.Platform.addLogListener(listener);
		// A project row and then a folder row are selected while the listener is attached.
		select(tree, "Explored");
		select(tree, "src");
		// The listener is removed before the assertion, so later log entries do not count; the
		// message lists any statuses that were caught.
		org.eclipse.core.runtime.Platform.removeLogListener(listener);
		assertTrue(errors.toString(), errors.isEmpty());
	}

	@Test
	public void fesaExplorerListsProjectsPastClosedOnesOpensOnesOutsideAndLetsGoOfTheWorkspaceWhenClosed() throws Exception
	{
		final IProject outside = Fixtures.newClassProject("Outside", "1.0.0");
		Fixtures.page().closeAllEditors(false);
		final org.eclipse.core.resources.IProjectDescription moved = outside.getDescription();
		moved.setLocation(new org.eclipse.core.runtime.Path(java.nio.file.Files.createTempDirectory("outside").resolve("Outside").toString()));
		// The move puts the project in a new temporary directory, so its location lies outside the
		// workspace.
		outside.move(moved, true, null);
		final IProject closed = Fixtures.project("AClosed");
		// AClosed is created but never opened, so the tree has to show a closed project alongside
		// Outside.
		closed.create(null);
		final FesaWorkspace view = (FesaWorkspace) Fixtures.page().showView(FesaWorkspace.ID);
		final Tree tree = Fixtures.find((org.eclipse.swt.widgets.Control) view.getSite().getService(org.eclipse.e4.ui.model.application.ui.basic.MPart.class)
				.getWidget(), Tree.class);
		select(tree, "Outside");
		final int dialogs = Fixtures.DIALOGS.size();
		// The double-click uses an empty event and acts on the current selection, Outside. Exactly
		// one new dialog is expected.
		tree.notifyListeners(SWT.MouseDoubleClick, new org.eclipse.swt.widgets.Event());
		Fixtures.spin(300);
		assertEquals(dialogs + 1, Fixtures.DIALOGS.size());

		Fixtures.page().hideView(view);
		final List<org.eclipse.core.runtime.IStatus> errors = new ArrayList<org.eclipse.core.runtime.IStatus>();
		final org.eclipse.core.runtime.ILogListener listener = (status, plugin) -> errors.add(status);
		org.eclipse.core.runtime.Platform.addLogListener(listener);
		// The view is hidden before the closed project is deleted. Any status logged during the
		// delete fails the test.
		closed.delete(true, null);
		Fixtures.spin(300);
		org.eclipse.core.runtime.Platform.removeLogListener(listener);
		assertTrue(errors.toString(), errors.isEmpty());
	}

	@Test
	public void fesaNavigatorHidesProjectsThatAreNotFesaOnes() throws Exception
	{
		Fixtures.newClassProject("Navigated", "1.0.0");
		final IProject plain = Fixtures.project("NotFesa");
		plain.create(null);
		plain.open(null);
		final CommonNavigator navigator = (CommonNavigator) Fixtures.page().showView("cern.fesa.plugin.views.navigatorView");
		Fixtures.spin(300);
		final List<String> shown = new ArrayList<String>();
		// Only the navigator's top-level items are read. The plain project, created and opened
		// without FESA content, must not appear among them.
		for (final TreeItem item : navigator.getCommonViewer().getTree().getItems())
			shown.add(item.getText());
		assertTrue(shown.toString(), shown.contains("Navigated"));
		assertFalse(shown.toString(), shown.contains("NotFesa"));
	}

	@Test
	public void projectsWithFesaProblemsGetTheErrorOverlay() throws Exception
	{
		final IProject project = Fixtures.newClassProject("Broken", "1.0.0");
		final ILightweightLabelDecorator decorator = (ILightweightLabelDecorator) PlatformUI.getWorkbench().getDecoratorManager()
				.getBaseLabelProvider("cern.fesa.plugin.decorators.errorDecorator");
		final List<ImageDescriptor> overlays = new ArrayList<ImageDescriptor>();
		// The anonymous decoration records the overlays from both addOverlay forms and ignores
		// every other change.
		final IDecoration decoration = new IDecoration()
		{
			public void addPrefix(final String prefix) {}
			public void addSuffix(final String suffix) {}
			public void addOverlay(final ImageDescriptor overlay) { overlays.add(overlay); }
			public void addOverlay(final ImageDescriptor overlay, final int quadrant) { overlays.add(overlay); }
			public void setForegroundColor(final org.eclipse.swt.graphics.Color color) {}
			public void setBackgroundColor(final org.eclipse.swt.graphics.Color color) {}
			public void setFont(final org.eclipse.swt.graphics.Font font) {}
			public org.eclipse.jface.viewers.IDecorationContext getDecorationContext() { return DecorationContext.DEFAULT_CONTEXT; }
		};
		decorator.decorate(project, decoration);
		assertTrue(overlays.isEmpty());
		// The same list gathers overlays across both calls. A size of 1 therefore means that one
		// FESA problem marker on the design led the second call to add exactly one overlay to the
		// project.
		project.getFile("src/Broken.design").createMarker(FesaPluginConstants.FESA_PROBLEM_MARKER);
		decorator.decorate(project, decoration);
		assertEquals(1, overlays.size());
	}

	@Test
	public void validatingAnInvalidDesignFromTheProjectExplorerShowsTheFesaProblems() throws Exception
	{
		final IFile design = Fixtures.newClassProject("Invalid", "1.0.0").getFile("src/Invalid.design");
		Fixtures.page().closeAllEditors(false);
		// The state element is rewritten to a different value so that validation has something to
		// report. The test only checks afterwards that the FESA problems view is open.
		Fixtures.write(design, Fixtures.read(design).replace("<state>development</state>", "<state>broken</state>"));
		Fixtures.selectInProjectExplorer(design);
		Fixtures.runCommand("cern.fesa.plugin.commands.validate");
		assertTrue(Fixtures.page().findView(FesaProblemsView.ID) != null);
	}

	@Test
	public void problemsViewOpensTheDesignAtTheLineOfTheSelectedProblem() throws Exception
	{
		final IFile design = Fixtures.newClassProject("Lined", "1.0.0").getFile("src/Lined.design");
		final IMarker marker = design.createMarker(FesaPluginConstants.FESA_PROBLEM_MARKER);
		marker.setAttribute(IMarker.MESSAGE, "A problem on line 19");
		marker.setAttribute(IMarker.LINE_NUMBER, 19);
		marker.setAttribute(IMarker.LOCATION, design.getLocation().toOSString());
		Fixtures.page().closeAllEditors(false);
		final IViewPart view = Fixtures.page().showView(FesaProblemsView.ID);
		final Tree tree = Fixtures.find((org.eclipse.swt.widgets.Control) view.getSite().getService(org.eclipse.e4.ui.model.application.ui.basic.MPart.class)
				.getWidget(), Tree.class);
		// The check waits until the problem row shows up in the view's tree before selecting it.
		Fixtures.waitFor("the problem", () -> item(tree.getItems(), "A problem on line 19") != null);
		select(tree, "A problem on line 19");
		Fixtures.waitFor("the editor", () -> Fixtures.page().getActiveEditor() != null);
		final org.eclipse.ui.texteditor.ITextEditor text = Fixtures.page().getActiveEditor().getAdapter(org.eclipse.ui.texteditor.ITextEditor.class);
		assertEquals(18, ((org.eclipse.jface.text.ITextSelection) text.getSelectionProvider().getSelection()).getStartLine());

		// Category rows of a grouped view have no marker.
		assertEquals("", new cern.fesa.plugin.markers.FesaMarkerSupportProjectField().getValue(new org.eclipse.ui.views.markers.MarkerItem()
		{
		}));
		// A closed view leaves no selection listener behind.
		final Object service = Fixtures.page().getWorkbenchWindow().getSelectionService();
		// The selection service's private listeners field is read by reflection. Its size after
		// one hide is compared with its size after a second show-and-hide cycle, so a listener
		// left behind by the closed view would raise the count.
		final java.lang.reflect.Field field = service.getClass().getDeclaredField("listeners");
		field.setAccessible(true);
		Fixtures.page().hideView(view);
		final int listeners = ((org.eclipse.core.runtime.ListenerList<?>) field.get(service)).size();
		Fixtures.page().hideView(Fixtures.page().showView(FesaProblemsView.ID));
		assertEquals(listeners, ((org.eclipse.core.runtime.ListenerList<?>) field.get(service)).size());
	}

	@Test
	public void consoleShowsThePluginsMessages() throws Exception
	{
		final FesaConsoleView console = (FesaConsoleView) Fixtures.page().showView(FesaConsoleView.ID);
		FesaConsoleView.getDefault().println("a line for the console");
		Fixtures.spin(200);
		// Every Text in the window is searched, not only the console's, for the printed line.
		final Text text = Fixtures.all(Fixtures.page().getWorkbenchWindow().getShell(), Text.class).stream()
				.filter(t -> t.getText().contains("a line for the console")).findFirst().orElse(null);
		assertNotNull(text);
		// The view that showView returns must be the same instance that FesaConsoleView.getDefault
		// returns.
		assertTrue(console == FesaConsoleView.getDefault());
	}

	@Test
	public void welcomeViewShowsTheLabsWelcomePage() throws Exception
	{
		final IViewPart view = Fixtures.page().showView(FesaWelcomeView.ID);
		assertTrue(url(view).endsWith("welcome/index.html"));
		Fixtures.page().hideView(view);
	}

	@Test
	public void browserViewShowsTheMetamodelDocumentationOfTheSelectedElement() throws Exception
	{
		final IProject project = Fixtures.newClassProject("Browsed", "1.0.0");
		final IViewPart view = Fixtures.page().showView(FesaBrowserView.ID);
		final FesaClassEditor editor = (FesaClassEditor) IDE.openEditor(Fixtures.page(), project.getFile("src/Browsed.design"));
		// The element path is passed to the editor's documentation action. The URL should end with
		// the class version's metamodel page and the path as its fragment:
		// 1.0.0/doc/metamodel.html#/equipment-model/interface.
		editor.showElementDoc("/equipment-model/interface");
		assertTrue(url(view), url(view).endsWith("1.0.0/doc/metamodel.html#/equipment-model/interface"));
		Fixtures.page().hideView(view);
	}

	@Test
	public void inheritedViewShowsTheInheritedSectionOfTheClassInFocus() throws Exception
	{
		// The inherited view is opened before the project exists and before the editor takes
		// focus.
		Fixtures.page().showView("cern.fesa.plugin.views.inheritedView");
		final IProject project = Fixtures.newClassProject("Heir", "1.0.0");
		final IFile design = project.getFile("src/Heir.design");
		Fixtures.page().closeAllEditors(false);
		// An include that names Parent is put ahead of the interface element.
		Fixtures.write(design, Fixtures.read(design).replace("<interface>", "<include><inherited-from>Parent</inherited-from></include><interface>")
				.replace("<equipment-model>", "<equipment-model>"));
		IDE.openEditor(Fixtures.page(), design).setFocus();
		Fixtures.spin(500);
		final javax.swing.JTree[] tree = new javax.swing.JTree[1];
		// The AWT frames are searched on the Swing event thread through invokeAndWait, and the
		// first JTree found that has a root is kept.
		javax.swing.SwingUtilities.invokeAndWait(() -> {
			for (final java.awt.Frame frame : java.awt.Frame.getFrames())
				tree[0] = tree[0] != null ? tree[0] : swingTree(frame);
		});
		assertNotNull(tree[0]);
		// The root of the tree must read "include".
		assertEquals("include", tree[0].getModel().getRoot().toString());
	}

	/**
	 * Depth-first search through AWT containers for the first JTree whose model has a root. A
	 * JTree with a null root is still a Container, so its children are searched in turn.
	 */
	private static javax.swing.JTree swingTree(final java.awt.Container container)
	{
		for (final java.awt.Component child : container.getComponents())
		{
			if (child instanceof javax.swing.JTree && ((javax.swing.JTree) child).getModel().getRoot() != null)
				return (javax.swing.JTree) child;
			if (child instanceof java.awt.Container)
			{
				final javax.swing.JTree found = swingTree((java.awt.Container) child);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/**
	 * Reads javaws.log in the FESA home as UTF-8, or returns an empty string when the file is
	 * missing. This lets callers poll it before the launch writes it.
	 */
	static String javawsTrace() throws Exception
	{
		final java.io.File log = new java.io.File(FesaLabConfigurator.getFesaHome(), "javaws.log");
		return log.exists() ? new String(java.nio.file.Files.readAllBytes(log.toPath()), "UTF-8") : "";
	}

	@Test
	public void updateAndLaunchNavigatorWriteTheNavigatorFileAndOpenItForTheFec() throws Exception
	{
		Fixtures.newClassProject("Navi", "1.0.0");
		final IProject unit = Fixtures.newDeployUnit("NaviUnit", "1.0.0");
		final IFile file = unit.getFile("src/NaviUnit.deploy");
		Fixtures.addClass(file, "Navi");
		final org.eclipse.jface.wizard.WizardDialog dialog = Fixtures.openWizard(cern.fesa.plugin.wizard.New.FesaAddFECWizard.ID, file);
		// The FEC wizard is given the name navfec, and the instance file is then expected under
		// src/test/navfec.
		Fixtures.type(dialog.getCurrentPage(), "navfec");
		assertTrue(Fixtures.finish(dialog));
		final IFile instance = unit.getFile("src/test/navfec/NaviUnit.instance");
		IDE.openEditor(Fixtures.page(), instance);
		Fixtures.runCommand("cern.fesa.plugin.commands.updateNavigator");
		final String navigator = Fixtures.read(unit.getFile("src/test/navfec/navigator.xml"));
		// navigator.xml must name the class, carry version 0.1.0 and contain navfec_Navi.
		assertTrue(navigator, navigator.contains("name=\"Navi\"") && navigator.contains("version=\"0.1.0\"") && navigator.contains("navfec_Navi"));
		Fixtures.runCommand("cern.fesa.plugin.commands.launchNavigator");
		// The loop polls the javaws log until it holds the OS path of the FEC folder and
		// navfec_Navi. A read error counts as not ready yet.
		Fixtures.waitFor("the navigator", () -> {
			try
			{
				final String trace = javawsTrace();
				return trace.contains("fec " + instance.getParent().getLocation().toOSString()) && trace.contains("navfec_Navi");
			}
			catch (final Exception e)
			{
				return false;
			}
		});
	}

	@Test
	public void wizardHelpOpensItsVideoPageInTheExternalBrowser() throws Exception
	{
		final java.io.File trace = new java.io.File(System.getProperty("user.home"), "opened-urls");
		final java.io.File browser = new java.io.File(System.getProperty("user.home"), "record-url.sh");
		// The shell script appends its arguments to opened-urls in the test home.
		java.nio.file.Files.write(browser.toPath(), ("#!/bin/sh\necho \"$@\" >> " + trace + "\n").getBytes("UTF-8"));
		browser.setExecutable(true);
		final org.eclipse.core.runtime.preferences.IEclipsePreferences preferences = org.eclipse.core.runtime.preferences.InstanceScope.INSTANCE
				.getNode("org.eclipse.ui.browser");
		// The browser preferences make the script the current external browser, with %URL% as its
		// only parameter, so the help URL ends up in the trace file.
		preferences.put("browsers", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><web-browsers current=\"0\"><external name=\"Recorder\" location=\""
				+ browser + "\" parameters=\"%URL%\"/></web-browsers>");
		preferences.putInt("browser-choice", 1);
		final org.eclipse.jface.wizard.WizardDialog dialog = Fixtures.openWizard(cern.fesa.plugin.wizard.New.FesaAddFesaProjectWizard.ID, null);
		dialog.getCurrentPage().performHelp();
		Fixtures.waitFor("the video page", trace::exists);
		dialog.close();
		final String opened = new String(java.nio.file.Files.readAllBytes(trace.toPath()), "UTF-8").trim();
		// The recorded URL must end with the video page, and its path must be an existing local
		// file.
		assertTrue(opened, opened.endsWith("/videos/first-class.html") && new java.io.File(new java.net.URL(opened).getPath()).isFile());
	}
}
