package cern.fesa.plugin.tests;

import static org.junit.Assert.assertEquals;

import cern.fesa.plugin.handlers.FesaWizardBaseHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ide.IDE;
import org.junit.BeforeClass;
import org.junit.Test;

/** The commands that open wizards on the document of the active FESA editor. */
public class CommandsTest
{
	@BeforeClass
	public static void watch()
	{
		Fixtures.watchDialogs();
	}

	@Test
	public void wizardCommandsOpenTheirWizardOnTheEditedDocument() throws Exception
	{
		final IProject unit = Fixtures.newDeployUnit("Commanded", "1.0.0");
		final org.eclipse.core.resources.IFile deployUnit = unit.getFile("src/Commanded.deploy");
		final WizardDialog fec = Fixtures.openWizard(cern.fesa.plugin.wizard.New.FesaAddFECWizard.ID, deployUnit);
		Fixtures.type(fec.getCurrentPage(), "fec9");
		Fixtures.finish(fec);
		final IProject design = Fixtures.newClassProject("Commanding", "1.0.0");

		final List<String> opened = new ArrayList<String>();
		// Each wizard dialog is noted and closed as soon as it shows.
		final Listener shown = event -> {
			if (event.widget instanceof Shell && ((Shell) event.widget).getData() instanceof WizardDialog)
			{
				final WizardDialog dialog = (WizardDialog) ((Shell) event.widget).getData();
				opened.add(dialog.getCurrentPage().getWizard().getClass().getSimpleName());
				Fixtures.display().asyncExec(dialog::close);
			}
		};
		Fixtures.display().addFilter(SWT.Show, shown);
		FesaWizardBaseHandler.setSimulation(true);
		try
		{
			final String[][] runs = { { "src/Commanding.design", "copyClass", "designUpdateVersion", "deliverClass" },
					{ "src/Commanded.deploy", "addFEC", "copyDeployUnit", "deployUnitUpdateVersion", "newInstance", "deliverDeployUnit" },
					{ "src/test/fec9/Commanded.instance", "instanceUpdateVersion" } };
			for (final String[] run : runs)
			{
				IDE.openEditor(Fixtures.page(), (run[0].endsWith(".design") ? design : unit).getFile(run[0]));
				for (int i = 1; i < run.length; i++)
				{
					Fixtures.runCommand("cern.fesa.plugin.commands." + run[i]);
					Fixtures.spin(200);
				}
			}
		}
		finally
		{
			FesaWizardBaseHandler.setSimulation(false);
			Fixtures.display().removeFilter(SWT.Show, shown);
		}
		assertEquals(Arrays.asList("FesaCopyClassWizard", "FesaDesignUpdateVersionWizard", "FesaDeliveryClassWizard", "FesaAddFECWizard",
				"FesaCopyDeployUnitWizard", "FesaDeployUpdateVersionWizard", "FesaNewInstanceWizard", "FesaDeliveryDeployUnitWizard",
				"FesaInstanceUpdateVersionWizard"), opened);
	}
}
