/* Stand-in for CDT, the C/C++ tooling of the Eclipse IDE (not rebuilt): only the members the FESA plug-in calls. */
package org.eclipse.cdt.core.settings.model;

public interface ICFolderDescription
{
	ICLanguageSetting[] getLanguageSettings();
}
