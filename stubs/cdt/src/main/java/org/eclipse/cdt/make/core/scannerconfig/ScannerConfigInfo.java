/* Stand-in for CDT, the C/C++ tooling of the Eclipse IDE (not rebuilt): only the members the FESA plug-in calls. */
package org.eclipse.cdt.make.core.scannerconfig;

/** One scanner-discovery setting: whether discovery runs, and with which profile. */
public class ScannerConfigInfo implements IScannerConfigBuilderInfo2
{
	private boolean autoDiscovery;
	private String profileId;

	public ScannerConfigInfo(final String profileId)
	{
		this.profileId = profileId;
	}

	@Override
	public boolean isAutoDiscoveryEnabled()
	{
		return autoDiscovery;
	}

	@Override
	public void setAutoDiscoveryEnabled(final boolean enable)
	{
		autoDiscovery = enable;
	}

	@Override
	public String getSelectedProfileId()
	{
		return profileId;
	}

	@Override
	public void setSelectedProfileId(final String profileId)
	{
		this.profileId = profileId;
	}
}
