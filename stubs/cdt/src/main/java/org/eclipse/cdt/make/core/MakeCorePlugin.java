/* Stand-in for CDT, the C/C++ tooling of the Eclipse IDE (not rebuilt): only the members the FESA plug-in calls. */
package org.eclipse.cdt.make.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.make.core.scannerconfig.IDiscoveredPathManager;
import org.eclipse.cdt.make.core.scannerconfig.InfoContext;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/** Make targets by container, and the discovered-path manager, kept in memory. */
public class MakeCorePlugin
{
	public static final String MAKE_TARGET_BUILDER = "org.eclipse.cdt.build.MakeTargetBuilder";

	private static final MakeCorePlugin DEFAULT = new MakeCorePlugin();

	private final Map<String, List<IMakeTarget>> targets = new HashMap<String, List<IMakeTarget>>();
	private final List<String> removedDiscoveredInfos = new ArrayList<String>();

	public static MakeCorePlugin getDefault()
	{
		return DEFAULT;
	}

	public IMakeTargetManager getTargetManager()
	{
		return new IMakeTargetManager()
		{
			@Override
			public String[] getTargetBuilders(final IProject project)
			{
				try
				{
					// Any accessible project with the C nature gets the make target builder here,
					// while CDT lists the target builders found among the project's configured
					// builders.
					return project.isAccessible() && project.hasNature(CCorePlugin.C_NATURE_ID)
							? new String[] { MAKE_TARGET_BUILDER } : new String[0];
				}
				catch (final CoreException e)
				{
					return new String[0];
				}
			}

			@Override
			public IMakeTarget createTarget(final IProject project, final String name, final String builderId)
					throws CoreException
			{
				if (!MAKE_TARGET_BUILDER.equals(builderId))
					throw new CoreException(new Status(IStatus.ERROR, CCorePlugin.PLUGIN_ID, "Unknown builder " + builderId));
				return new MakeTarget(name);
			}

			@Override
			public void addTarget(final IContainer container, final IMakeTarget target) throws CoreException
			{
				// Targets live only in this map, whereas CDT also saves each project's targets
				// with the project.
				synchronized (targets)
				{
					final String key = container.getFullPath().toString();
					if (!targets.containsKey(key))
						targets.put(key, new ArrayList<IMakeTarget>());
					for (final IMakeTarget t : targets.get(key))
						if (t.getName().equals(target.getName()))
							throw new CoreException(new Status(IStatus.ERROR, CCorePlugin.PLUGIN_ID, "Target exists: " + target.getName()));
					targets.get(key).add(target);
				}
			}

			@Override
			public IMakeTarget[] getTargets(final IContainer container)
			{
				synchronized (targets)
				{
					final List<IMakeTarget> list = targets.get(container.getFullPath().toString());
					return list == null ? new IMakeTarget[0] : list.toArray(new IMakeTarget[list.size()]);
				}
			}

			@Override
			public IMakeTarget findTarget(final IContainer container, final String name)
			{
				for (final IMakeTarget target : getTargets(container))
					if (target.getName().equals(name))
						return target;
				return null;
			}
		};
	}

	public IDiscoveredPathManager getDiscoveryManager()
	{
		// This manager only records the project's name and ignores the context, while CDT's
		// discovery manager removes the project's discovered include paths and macros.
		return (project, context) -> {
			synchronized (removedDiscoveredInfos)
			{
				removedDiscoveredInfos.add(project.getName());
			}
		};
	}

	/** The projects whose discovered information was removed, in order. */
	public List<String> getRemovedDiscoveredInfos()
	{
		synchronized (removedDiscoveredInfos)
		{
			return new ArrayList<String>(removedDiscoveredInfos);
		}
	}

	private static final class MakeTarget implements IMakeTarget
	{
		private final String name;
		private final Map<String, String> attributes = new HashMap<String, String>();

		MakeTarget(final String name)
		{
			this.name = name;
		}

		@Override
		public String getName()
		{
			return name;
		}

		@Override
		public void setUseDefaultBuildCmd(final boolean useDefault)
		{
			attributes.put("useDefaultBuildCmd", String.valueOf(useDefault));
		}

		@Override
		public void setBuildAttribute(final String attribute, final String value)
		{
			attributes.put(attribute, value);
		}

		@Override
		public void setBuildArguments(final String arguments)
		{
			attributes.put("buildArguments", arguments);
		}
	}
}
