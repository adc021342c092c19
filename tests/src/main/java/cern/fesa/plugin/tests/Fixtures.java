package cern.fesa.plugin.tests;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cern.fesa.plugin.utils.FesaPluginUtils;
import cern.fesa.plugin.view.FesaConsoleView;
import cern.fesa.plugin.wizard.New.FesaAddDeployUnitWizard;
import cern.fesa.plugin.wizard.New.FesaAddFesaProjectWizard;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IconAndMessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.navigator.CommonNavigator;

/**
 * What the in-workbench tests share: running the event loop, answering the plug-in's message
 * dialogs, driving wizards and commands as a user does.
 */
public final class Fixtures
{
	/** Texts of the message dialogs the plug-in opened, closed at once by the watcher. */
	public static final List<String> DIALOGS = new ArrayList<String>();

	private static boolean watching;

	private Fixtures()
	{
	}

	public static Display display()
	{
		return PlatformUI.getWorkbench().getDisplay();
	}

	public static IWorkbenchPage page()
	{
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/** Closes every message dialog as soon as it opens, keeping its text in DIALOGS. */
	public static void watchDialogs()
	{
		if (watching)
			return;
		watching = true;
		display().timerExec(100, new Runnable()
		{
			public void run()
			{
				for (final Shell shell : display().getShells())
					if (shell.getData() instanceof IconAndMessageDialog && !shell.isDisposed())
					{
						DIALOGS.add(shell.getText() + ": " + texts(shell));
						((IconAndMessageDialog) shell.getData()).close();
					}
				display().timerExec(100, this);
			}
		});
	}

	private static String texts(final Control control)
	{
		if (control instanceof org.eclipse.swt.widgets.Label)
			return ((org.eclipse.swt.widgets.Label) control).getText();
		final StringBuilder text = new StringBuilder();
		if (control instanceof Composite)
			for (final Control child : ((Composite) control).getChildren())
				text.append(texts(child));
		return text.toString();
	}

	/** Runs the event loop for the time given. */
	public static void spin(final long millis)
	{
		final long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end)
			if (!display().readAndDispatch())
			{
				display().timerExec(20, () -> {
				});
				display().sleep();
			}
	}

	/** Runs the event loop until the condition holds, at most 60 s. */
	public static void waitFor(final String what, final BooleanSupplier condition)
	{
		final long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean())
		{
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			spin(50);
		}
	}

	/** Runs the event loop until no job runs or waits. */
	public static void waitForJobs()
	{
		waitFor("jobs", () -> Job.getJobManager().isIdle());
		spin(100);
	}

	public static String console()
	{
		return FesaConsoleView.getDefault().getText();
	}

	public static IProject project(final String name)
	{
		return ResourcesPlugin.getWorkspace().getRoot().getProject(name);
	}

	/** Runs a command as the menu does. */
	public static void runCommand(final String id) throws Exception
	{
		PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(id, null);
	}

	/** Selects the resource in the Project Explorer, as a user clicking it. */
	public static void selectInProjectExplorer(final IResource resource) throws Exception
	{
		final CommonNavigator explorer = (CommonNavigator) page().showView("org.eclipse.ui.navigator.ProjectExplorer");
		page().activate(explorer);
		// The first selection may only start the explorer's content extensions (their refresh is
		// then ignored as re-entrant), so it is set again once they run.
		for (int i = 0; i < 3 && !new StructuredSelection(resource).equals(explorer.getCommonViewer().getSelection()); i++)
		{
			explorer.getCommonViewer().setSelection(new StructuredSelection(resource), true);
			spin(100);
		}
		assertTrue("selected " + resource, new StructuredSelection(resource).equals(explorer.getCommonViewer().getSelection()));
	}

	/** Opens the wizard the registries know by id in a dialog that does not block. */
	public static WizardDialog openWizard(final String id, final Object selected) throws Exception
	{
		final IWorkbenchWizard wizard = FesaPluginUtils.openWizard(id);
		assertNotNull("wizard " + id, wizard);
		wizard.init(PlatformUI.getWorkbench(), selected == null ? StructuredSelection.EMPTY : new StructuredSelection(selected));
		return FesaPluginUtils.showDialogNonBlocking(wizard);
	}

	/** Pressing Finish: the wizard's own check, then its work; the dialog closes. */
	public static boolean finish(final WizardDialog dialog)
	{
		final Wizard wizard = (Wizard) dialog.getCurrentPage().getWizard();
		final boolean done = wizard.canFinish() && wizard.performFinish();
		dialog.close();
		spin(100);
		return done;
	}

	/** Types into the first text field of the page. */
	public static void type(final IWizardPage page, final String text)
	{
		final Text field = find(page.getControl(), Text.class);
		field.setText(text);
	}

	/** Chooses an item of the first combo of the page, as a user picking it. */
	public static void choose(final IWizardPage page, final String item)
	{
		final Combo combo = find(page.getControl(), Combo.class);
		combo.select(Arrays.asList(combo.getItems()).indexOf(item));
		combo.notifyListeners(SWT.Selection, null);
	}

	/** Texts of every tab under the control. */
	public static List<String> tabs(final Control control)
	{
		final List<String> texts = new ArrayList<String>();
		if (control instanceof org.eclipse.swt.custom.CTabFolder)
			for (final org.eclipse.swt.custom.CTabItem item : ((org.eclipse.swt.custom.CTabFolder) control).getItems())
				texts.add(item.getText());
		if (control instanceof Composite)
			for (final Control child : ((Composite) control).getChildren())
				texts.addAll(tabs(child));
		return texts;
	}

	@SuppressWarnings("unchecked")
	public static <T extends Control> T find(final Control control, final Class<T> type)
	{
		if (type.isInstance(control))
			return (T) control;
		if (control instanceof Composite)
			for (final Control child : ((Composite) control).getChildren())
			{
				final T found = find(child, type);
				if (found != null)
					return found;
			}
		return null;
	}

	public static String read(final IFile file) throws Exception
	{
		return new String(Files.readAllBytes(file.getLocation().toFile().toPath()), StandardCharsets.UTF_8);
	}

	/** Replaces the file's content, as a user editing it outside the FESA editors. */
	public static void write(final IFile file, final String content) throws Exception
	{
		file.setContents(new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)), true, false, null);
	}

	private static java.sql.Connection database() throws Exception
	{
		final cern.fesa.controllayer.FesaLabConfigurator lab = cern.fesa.controllayer.FesaConfigurator.getInstance().getLabConfigurator();
		final java.util.Properties credentials = new java.util.Properties();
		credentials.setProperty("user", lab.get("db.user"));
		credentials.setProperty("password", lab.get("db.password"));
		return new org.h2.Driver().connect(lab.get("db.url"), credentials);
	}

	public static void execute(final String sql) throws Exception
	{
		try (java.sql.Connection connection = database(); java.sql.Statement statement = connection.createStatement())
		{
			statement.execute(sql);
		}
	}

	/** The rows the query gives from the FESA database of the lab settings, a row a line. */
	public static List<String> rows(final String sql, final String... parameters) throws Exception
	{
		final List<String> rows = new ArrayList<String>();
		try (java.sql.Connection connection = database(); java.sql.PreparedStatement query = connection.prepareStatement(sql))
		{
			for (int i = 0; i < parameters.length; i++)
				query.setString(i + 1, parameters[i]);
			try (java.sql.ResultSet result = query.executeQuery())
			{
				while (result.next())
				{
					final StringBuilder row = new StringBuilder();
					for (int c = 1; c <= result.getMetaData().getColumnCount(); c++)
						row.append(c > 1 ? " " : "").append(result.getString(c));
					rows.add(row.toString());
				}
			}
		}
		return rows;
	}

	/** Adds a class to the deploy unit's file, as a user editing it. */
	public static void addClass(final IFile deployUnit, final String className) throws Exception
	{
		write(deployUnit, read(deployUnit).replace("</deploy-unit>", "<class><class-name>" + className
				+ "</class-name><class-major-version>0</class-major-version><class-minor-version>1</class-minor-version>"
				+ "<class-tiny-version>0</class-tiny-version></class></deploy-unit>"));
	}

	/** A new FESA class project made with the new-project wizard, shared as the preferences say. */
	public static IProject newClassProject(final String name, final String fesaVersion) throws Exception
	{
		final WizardDialog dialog = newClassProjectWizard(name, fesaVersion);
		assertTrue("new class " + name, finish(dialog));
		waitForJobs();
		return project(name);
	}

	/** The new-project wizard, filled in up to Finish. */
	public static WizardDialog newClassProjectWizard(final String name, final String fesaVersion) throws Exception
	{
		final WizardDialog dialog = openWizard(FesaAddFesaProjectWizard.ID, null);
		final IWizardPage[] pages = ((Wizard) dialog.getCurrentPage().getWizard()).getPages();
		type(pages[0], name);
		choose(pages[1], fesaVersion);
		pages[0].getWizard().getNextPage(pages[0]);
		pages[0].getWizard().getNextPage(pages[1]);
		return dialog;
	}

	/** Opens a preference page of the workbench's preference dialog, without blocking. */
	public static org.eclipse.jface.preference.PreferenceDialog preferences(final String pageId)
	{
		final org.eclipse.jface.preference.PreferenceDialog dialog = org.eclipse.ui.dialogs.PreferencesUtil.createPreferenceDialogOn(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), pageId, null, null);
		dialog.setBlockOnOpen(false);
		dialog.open();
		spin(100);
		return dialog;
	}

	/** The controls of the page the preference dialog shows. */
	public static Control page(final org.eclipse.jface.preference.PreferenceDialog dialog)
	{
		return ((org.eclipse.jface.preference.IPreferencePage) dialog.getSelectedPage()).getControl();
	}

	/** Presses the preference dialog's button of that label. */
	public static void press(final org.eclipse.jface.preference.PreferenceDialog dialog, final String label)
	{
		for (final org.eclipse.swt.widgets.Button button : all(dialog.getShell(), org.eclipse.swt.widgets.Button.class))
			if (button.getText().replace("&", "").equals(label))
			{
				button.notifyListeners(SWT.Selection, null);
				spin(100);
				return;
			}
		throw new AssertionError("no button " + label);
	}

	/** Every control of that type under the control, in order. */
	public static <T extends Control> List<T> all(final Control control, final Class<T> type)
	{
		final List<T> found = new ArrayList<T>();
		if (type.isInstance(control))
			found.add(type.cast(control));
		if (control instanceof Composite)
			for (final Control child : ((Composite) control).getChildren())
				found.addAll(all(child, type));
		return found;
	}

	/** A new FESA deploy-unit project made with its wizard, not shared. */
	public static IProject newDeployUnit(final String name, final String fesaVersion) throws Exception
	{
		final WizardDialog dialog = openWizard(FesaAddDeployUnitWizard.ID, null);
		final IWizardPage[] pages = ((Wizard) dialog.getCurrentPage().getWizard()).getPages();
		type(pages[0], name);
		choose(pages[1], fesaVersion);
		assertTrue("new deploy unit " + name, finish(dialog));
		waitForJobs();
		return project(name);
	}
}
