/* Stand-in for CDT, the C/C++ tooling of the Eclipse IDE (not rebuilt): only the members the FESA plug-in calls. */
package org.eclipse.cdt.build.internal.core.scannerconfig2;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.cdt.build.core.scannerconfig.CfgInfoContext;
import org.eclipse.cdt.build.core.scannerconfig.ICfgScannerConfigBuilderInfo2Set;
import org.eclipse.cdt.make.core.scannerconfig.IScannerConfigBuilderInfo2;
import org.eclipse.cdt.make.core.scannerconfig.ScannerConfigInfo;
import org.eclipse.cdt.make.internal.core.scannerconfig2.ScannerConfigProfileManager;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;

/** Discovery settings of each configuration: one for the whole configuration, or one per language. */
public class CfgScannerConfigProfileManager
{
	/**
	 * Discovery settings live only in this static map for as long as the JVM runs, while CDT
	 * stores them with each configuration's build settings in the project.
	 */
	private static final Map<IConfiguration, ICfgScannerConfigBuilderInfo2Set> SETS = new HashMap<IConfiguration, ICfgScannerConfigBuilderInfo2Set>();

	public static synchronized ICfgScannerConfigBuilderInfo2Set getCfgScannerConfigBuildInfo(final IConfiguration cfg)
	{
		ICfgScannerConfigBuilderInfo2Set set = SETS.get(cfg);
		if (set == null)
		{
			set = new ICfgScannerConfigBuilderInfo2Set()
			{
				private final Map<CfgInfoContext, IScannerConfigBuilderInfo2> infos = new LinkedHashMap<CfgInfoContext, IScannerConfigBuilderInfo2>();
				{
					setPerRcTypeDiscovery(false);
				}

				@Override
				public void setPerRcTypeDiscovery(final boolean on)
				{
					infos.clear();
					for (final String language : on ? new String[] { "org.eclipse.cdt.core.gcc", "org.eclipse.cdt.core.g++" } : new String[] { null })
						infos.put(new CfgInfoContext(cfg, language), new ScannerConfigInfo(ScannerConfigProfileManager.DEFAULT_PROFILE));
				}

				@Override
				public Map<CfgInfoContext, IScannerConfigBuilderInfo2> getInfoMap()
				{
					return new LinkedHashMap<CfgInfoContext, IScannerConfigBuilderInfo2>(infos);
				}

				@Override
				public IScannerConfigBuilderInfo2 applyInfo(final CfgInfoContext context, final IScannerConfigBuilderInfo2 info)
				{
					infos.put(context, info);
					return info;
				}
			};
			SETS.put(cfg, set);
		}
		return set;
	}
}
