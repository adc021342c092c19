/*
 * Tests sharing new class and deploy-unit projects in the lab's Subversion repository. The
 * repository preference page is filled through setCredentials, which PreferencesTest also uses.
 * With sharing on, a new project must be committed and get a working copy. Its name must then be
 * refused even after the local project is deleted. Sharing is switched off again at the end so
 * other tests make unshared projects.
 */
package cern.fesa.plugin.tests;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cern.fesa.controllayer.FesaConfigurator;
import cern.fesa.repository.SVNUtilities;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Text;
import org.junit.BeforeClass;
import org.junit.Test;

/** Sharing class projects in the lab's Subversion repository. */
public class RepositoryTest
{
	@BeforeClass
	public static void watch()
	{
		Fixtures.watchDialogs();
	}

	/** Sets login, password and sharing on the repository preference page. */
	static void setCredentials(final String login, final String password, final boolean share)
	{
		final PreferenceDialog dialog = Fixtures.preferences("cern.fesa.plugin.preferences.repository");
		// The first text field of the page is the login and the second the password.
		final java.util.List<Text> texts = Fixtures.all(Fixtures.page(dialog), Text.class);
		texts.get(0).setText(login);
		texts.get(1).setText(password);
		// The sharing checkbox is found by the start of its label, whatever text follows.
		for (final Button button : Fixtures.all(Fixtures.page(dialog), Button.class))
			if (button.getText().startsWith("Share new FESA projects"))
				button.setSelection(share);
		Fixtures.press(dialog, "Apply and Close");
	}

	@Test
	public void sharedClassProjectsAndDeployUnitsAreCommittedAndTheirNamesThenRefused() throws Exception
	{
		setCredentials("tester", "secret", true);
		try
		{
			final IProject project = Fixtures.newClassProject("Shared", "1.0.0");
			final String url = FesaConfigurator.getInstance().getLabConfigurator().getSVNrepoClass() + "/Shared";
			// The design file's presence at the repository URL shows the project was committed
			// with these credentials.
			assertTrue(SVNUtilities.checkProjectInRepository(url + "/src/Shared.design", "tester", "secret"));
			assertTrue(project.getLocation().append(".svn").toFile().isDirectory());

			// Deleting the local project leaves its repository entry, so the wizard must refuse
			// the same name.
			project.delete(true, null);
			final WizardDialog dialog = Fixtures.newClassProjectWizard("Shared", "1.0.0");
			assertFalse(((Wizard) dialog.getCurrentPage().getWizard()).canFinish());
			// The repository page is complete once login and password are typed.
			final org.eclipse.jface.wizard.IWizardPage[] classPages = ((Wizard) dialog.getCurrentPage().getWizard()).getPages();
			// The repository page is the wizard's last page; its first two text fields take a
			// login and a password.
			final java.util.List<Text> fields = Fixtures.all(classPages[classPages.length - 1].getControl(), Text.class);
			fields.get(0).setText("someone");
			fields.get(1).setText("other");
			assertTrue(classPages[classPages.length - 1].isPageComplete());
			dialog.close();

			final IProject unit = Fixtures.newDeployUnit("SharedUnit", "1.0.0");
			assertTrue(unit.getLocation().append(".svn").toFile().isDirectory());
			unit.delete(true, null);
			// The deploy-unit wizard is filled by hand because newDeployUnit asserts that Finish
			// succeeds.
			final WizardDialog unitDialog = Fixtures.openWizard(cern.fesa.plugin.wizard.New.FesaAddDeployUnitWizard.ID, null);
			final org.eclipse.jface.wizard.IWizardPage[] pages = ((Wizard) unitDialog.getCurrentPage().getWizard()).getPages();
			Fixtures.type(pages[0], "SharedUnit");
			Fixtures.choose(pages[1], "1.0.0");
			assertFalse(((Wizard) unitDialog.getCurrentPage().getWizard()).canFinish());
			unitDialog.close();
		}
		finally
		{
			// Runs even when an assertion fails, so sharing never stays on for later tests.
			setCredentials("tester", "secret", false);
		}
	}
}
