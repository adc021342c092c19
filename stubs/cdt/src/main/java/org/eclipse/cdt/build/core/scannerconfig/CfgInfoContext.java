/* Stand-in for CDT, the C/C++ tooling of the Eclipse IDE (not rebuilt): only the members the FESA plug-in calls. */
package org.eclipse.cdt.build.core.scannerconfig;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;

public final class CfgInfoContext
{
	private final IConfiguration configuration;
	private final String languageId;

	public CfgInfoContext(final IConfiguration configuration, final String languageId)
	{
		this.configuration = configuration;
		this.languageId = languageId;
	}

	public IConfiguration getConfiguration()
	{
		return configuration;
	}

	public String getLanguageId()
	{
		return languageId;
	}
}
