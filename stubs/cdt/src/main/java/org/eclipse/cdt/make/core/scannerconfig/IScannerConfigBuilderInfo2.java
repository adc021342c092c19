/* Stand-in for CDT, the C/C++ tooling of the Eclipse IDE (not rebuilt): only the members the FESA plug-in calls. */
package org.eclipse.cdt.make.core.scannerconfig;

public interface IScannerConfigBuilderInfo2
{
	boolean isAutoDiscoveryEnabled();

	void setAutoDiscoveryEnabled(boolean enable);

	String getSelectedProfileId();

	void setSelectedProfileId(String profileId);
}
