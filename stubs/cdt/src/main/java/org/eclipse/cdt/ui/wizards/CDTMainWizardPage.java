/* Stand-in for CDT, the C/C++ tooling of the Eclipse IDE (not rebuilt): only the members the FESA plug-in calls. */
package org.eclipse.cdt.ui.wizards;

import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;

/** The first page of the new C/C++ project wizard: the project name and location. */
public class CDTMainWizardPage extends WizardNewProjectCreationPage
{
	public CDTMainWizardPage(final String pageName)
	{
		super(pageName);
	}
}
