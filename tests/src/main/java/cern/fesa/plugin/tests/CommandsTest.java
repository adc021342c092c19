/*
 * Drives FESA commands through the running workbench in three ways. One test runs each wizard
 * command against an open document, with a display filter that records every wizard dialog and
 * closes it as it shows. Another checks which editor-bound commands report a handler as different
 * FESA editors become active. The last opens navigator pop-up menus to see where the FESA submenu
 * appears. Projects and wizards are set up through Fixtures. Simulation mode on
 * FesaWizardBaseHandler is switched on only inside a try block and switched off again in its
 * finally block.
 */
package cern.fesa.plugin.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cern.fesa.plugin.handlers.FesaWizardBaseHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.navigator.CommonNavigator;
import org.junit.BeforeClass;
import org.junit.Test;

/** The FESA commands, the editors they act on and the pop-up that offers them. */
public class CommandsTest
{
	@BeforeClass
	public static void watch()
	{
		// Runs once, before any test of this class, so dialogs the tests open are already watched.
		Fixtures.watchDialogs();
	}

	@Test
	public void wizardCommandsOpenTheirWizardOnTheEditedDocument() throws Exception
	{
		// The deploy unit gets the FEC fec9 through the wizard so that
		// src/test/fec9/Commanded.instance exists for the third run below.
		final IProject unit = Fixtures.newDeployUnit("Commanded", "1.0.0");
		final org.eclipse.core.resources.IFile deployUnit = unit.getFile("src/Commanded.deploy");
		final WizardDialog fec = Fixtures.openWizard(cern.fesa.plugin.wizard.New.FesaAddFECWizard.ID, deployUnit);
		Fixtures.type(fec.getCurrentPage(), "fec9");
		Fixtures.finish(fec);
		final IProject design = Fixtures.newClassProject("Commanding", "1.0.0");

		final List<String> opened = new ArrayList<String>();
		// Each wizard dialog is noted and closed as soon as it shows.
		final Listener shown = event -> {
			// Only shells whose data is a WizardDialog are taken; any other shown widget or dialog
			// is ignored.
			if (event.widget instanceof Shell && ((Shell) event.widget).getData() instanceof WizardDialog)
			{
				final WizardDialog dialog = (WizardDialog) ((Shell) event.widget).getData();
				// The wizard's simple class name is recorded in show order, which the final
				// assertion compares with the order of the commands.
				opened.add(dialog.getCurrentPage().getWizard().getClass().getSimpleName());
				// The close is posted with asyncExec, so the dialog is closed only after the Show
				// event has been delivered.
				Fixtures.display().asyncExec(dialog::close);
			}
		};
		// A display filter sees the Show event of every widget, including shells the commands
		// open.
		Fixtures.display().addFilter(SWT.Show, shown);
		FesaWizardBaseHandler.setSimulation(true);
		try
		{
			// Each row names the file to open, then the command ids run against it. For example,
			// the first row opens Commanding.design and expects FesaCopyClassWizard,
			// FesaDesignUpdateVersionWizard and FesaDeliveryClassWizard in that order.
			final String[][] runs = { { "src/Commanding.design", "copyClass", "designUpdateVersion", "deliverClass" },
					{ "src/Commanded.deploy", "addFEC", "copyDeployUnit", "deployUnitUpdateVersion", "newInstance", "deliverDeployUnit" },
					{ "src/test/fec9/Commanded.instance", "instanceUpdateVersion" } };
			for (final String[] run : runs)
			{
				// Paths ending in .design belong to the class project; every other path belongs to
				// the deploy unit.
				IDE.openEditor(Fixtures.page(), (run[0].endsWith(".design") ? design : unit).getFile(run[0]));
				for (int i = 1; i < run.length; i++)
				{
					Fixtures.runCommand("cern.fesa.plugin.commands." + run[i]);
					// The spin lets the posted close run before the next command opens its wizard.
					Fixtures.spin(200);
				}
			}
		}
		finally
		{
			FesaWizardBaseHandler.setSimulation(false);
			Fixtures.display().removeFilter(SWT.Show, shown);
		}
		// Nine names are expected, one for each command: 3 from the design row, 5 from the deploy
		// row and 1 from the instance row.
		assertEquals(Arrays.asList("FesaCopyClassWizard", "FesaDesignUpdateVersionWizard", "FesaDeliveryClassWizard", "FesaAddFECWizard",
				"FesaCopyDeployUnitWizard", "FesaDeployUpdateVersionWizard", "FesaNewInstanceWizard", "FesaDeliveryDeployUnitWizard",
				"FesaInstanceUpdateVersionWizard"), opened);
	}

	@Test
	public void commandsThatTakeTheActiveFesaEditorsDocumentAreHandledOnlyWhileOneIsActive() throws Exception
	{
		final IProject project = Fixtures.newClassProject("Greyed", "1.0.0");
		final IProject unit = Fixtures.newDeployUnit("GreyedUnit", "1.0.0");
		final WizardDialog fec = Fixtures.openWizard(cern.fesa.plugin.wizard.New.FesaAddFECWizard.ID, unit.getFile("src/GreyedUnit.deploy"));
		Fixtures.type(fec.getCurrentPage(), "fec4");
		assertTrue(Fixtures.finish(fec));
		// With no editor open, none of the three checked commands may be handled.
		Fixtures.page().closeAllEditors(false);
		assertEquals("", handled());
		IDE.openEditor(Fixtures.page(), project.getFile("src/Greyed.design"));
		// A design editor enables generateBeans and restoreDesign; an instance editor swaps
		// generateBeans for exportInstantiation.
		assertEquals("generateBeans restoreDesign ", handled());
		IDE.openEditor(Fixtures.page(), unit.getFile("src/test/fec4/GreyedUnit.instance"));
		assertEquals("exportInstantiation restoreDesign ", handled());
	}

	/** Which of the commands bound to the active FESA editor are handled now. */
	private static String handled()
	{
		// Builds a string from generateBeans, exportInstantiation and restoreDesign in that fixed
		// order, each handled id followed by one space. It is empty when none is handled.
		final ICommandService commands = PlatformUI.getWorkbench().getService(ICommandService.class);
		String handled = "";
		for (final String id : new String[] { "generateBeans", "exportInstantiation", "restoreDesign" })
			handled += commands.getCommand("cern.fesa.plugin.commands." + id).isHandled() ? id + " " : "";
		return handled;
	}

	/**
	 * Fires SWT.Show on the view tree's menu so its contributions fill it without showing it on
	 * screen. It reads the item labels, then fires Hide to undo the pop-up state.
	 */
	private static List<String> popup(final String viewId) throws Exception
	{
		final CommonNavigator view = (CommonNavigator) Fixtures.page().showView(viewId);
		Fixtures.page().activate(view);
		final Menu menu = view.getCommonViewer().getTree().getMenu();
		menu.notifyListeners(SWT.Show, null);
		final List<String> labels = new ArrayList<String>();
		for (final MenuItem item : menu.getItems())
			labels.add(item.getText());
		menu.notifyListeners(SWT.Hide, null);
		return labels;
	}

	@Test
	public void fesaPopupIsShownOnlyWhereItsHandlersReadTheSelection() throws Exception
	{
		Fixtures.newClassProject("Popped", "1.0.0");
		// The Project Explorer must offer the FESA submenu; the plugin's own navigator view must
		// not.
		assertTrue(popup("org.eclipse.ui.navigator.ProjectExplorer").contains("FESA"));
		assertFalse(popup("cern.fesa.plugin.views.navigatorView").contains("FESA"));
	}
}
