/* Stand-in for CDT, the C/C++ tooling of the Eclipse IDE (not rebuilt): only the members the FESA plug-in calls. */
package org.eclipse.cdt.make.core.scannerconfig;

import java.util.Map;

public interface IScannerConfigBuilderInfo2Set
{
	Map<InfoContext, IScannerConfigBuilderInfo2> getInfoMap();
}
