/* Stand-in for CDT, the C/C++ tooling of the Eclipse IDE (not rebuilt): only the members the FESA plug-in calls. */
package org.eclipse.cdt.make.internal.core.scannerconfig2;

import java.util.Collections;

import org.eclipse.cdt.make.core.scannerconfig.IScannerConfigBuilderInfo2Set;
import org.eclipse.cdt.make.core.scannerconfig.InfoContext;
import org.eclipse.cdt.make.core.scannerconfig.ScannerConfigInfo;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public class ScannerConfigProfileManager
{
	public static final String DEFAULT_PROFILE = "org.eclipse.cdt.make.core.GCCStandardMakePerProjectProfile";

	/** The project's discovery settings: one context, the project itself. */
	public static IScannerConfigBuilderInfo2Set createScannerConfigBuildInfo2Set(final IProject project) throws CoreException
	{
		return () -> Collections.singletonMap(new InfoContext(project), new ScannerConfigInfo(DEFAULT_PROFILE));
	}
}
