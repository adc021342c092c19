/* Stand-in for CDT, the C/C++ tooling of the Eclipse IDE (not rebuilt): only the members the FESA plug-in calls. */
package org.eclipse.cdt.internal.core.pdom.indexer;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.resources.IProject;

/** Indexer settings of each project, kept in memory. */
public class IndexerPreferences
{
	public static final String KEY_INDEXER_ID = "indexerId";
	public static final String KEY_UPDATE_POLICY = "updatePolicy";
	public static final String KEY_SCOPE = "scope";

	private static final Map<String, Properties> PREFERENCES = new HashMap<String, Properties>();

	private static synchronized Properties of(final IProject project)
	{
		Properties properties = PREFERENCES.get(project.getName());
		if (properties == null)
		{
			properties = new Properties();
			PREFERENCES.put(project.getName(), properties);
		}
		return properties;
	}

	public static int setScope(final IProject project, final int scope)
	{
		// This stub just stores the scope as one more property, while in CDT the scope decides
		// which preference store, project or workspace, holds the indexer settings.
		of(project).setProperty(KEY_SCOPE, String.valueOf(scope));
		return scope;
	}

	public static void setUpdatePolicy(final IProject project, final int policy)
	{
		set(project, KEY_UPDATE_POLICY, String.valueOf(policy));
	}

	public static void setProperties(final IProject project, final int scope, final Properties properties)
	{
		setScope(project, scope);
		of(project).putAll(properties);
	}

	public static void set(final IProject project, final String key, final String value)
	{
		of(project).setProperty(key, value);
	}

	public static String get(final IProject project, final String key, final String defaultValue)
	{
		return of(project).getProperty(key, defaultValue);
	}
}
