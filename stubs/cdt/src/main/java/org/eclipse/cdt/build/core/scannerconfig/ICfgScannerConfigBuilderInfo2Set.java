/* Stand-in for CDT, the C/C++ tooling of the Eclipse IDE (not rebuilt): only the members the FESA plug-in calls. */
package org.eclipse.cdt.build.core.scannerconfig;

import java.util.Map;

import org.eclipse.cdt.make.core.scannerconfig.IScannerConfigBuilderInfo2;
import org.eclipse.core.runtime.CoreException;

public interface ICfgScannerConfigBuilderInfo2Set
{
	void setPerRcTypeDiscovery(boolean on);

	Map<CfgInfoContext, IScannerConfigBuilderInfo2> getInfoMap();

	IScannerConfigBuilderInfo2 applyInfo(CfgInfoContext context, IScannerConfigBuilderInfo2 info) throws CoreException;
}
