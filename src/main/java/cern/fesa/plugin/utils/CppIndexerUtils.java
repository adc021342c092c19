/*
 * Configures and runs the CDT indexer for the workspace project behind a FESA class or deploy-unit
 * directory. The directory maps to a project by its own name; a directory named "test" maps to its
 * fifth ancestor's name instead. configureAndRunCPlusPlusIndexer first writes project indexer
 * properties and saves them, then selects the fast indexer, then asks for a reindex. The reindex
 * only happens if the project is already indexed and the indexer is idle. Both runCPlusPlusIndexer
 * overloads share that check; one takes an ICProject and the other resolves it from an IProject.
 */
package cern.fesa.plugin.utils;

import java.io.File;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.index.IIndexManager;
import org.eclipse.cdt.core.model.CModelException;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICFolderDescription;
import org.eclipse.cdt.core.settings.model.ICLanguageSetting;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionManager;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionWorkspacePreferences;
import org.eclipse.cdt.internal.core.CCoreInternals;
import org.eclipse.cdt.internal.core.pdom.indexer.IndexerPreferences;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;

/**
 * Utils class to configure the C++ indexer.
 *
 */
public class CppIndexerUtils {

	/**
	 * Logger object.
	 */
	private static final Logger LOGGER = Logger.getLogger(CppIndexerUtils.class);

	public static void setFastIndexer(final IProject project) {
		final IIndexManager indexMgr = CCorePlugin.getIndexManager();
		final ICProject cProject = CppIndexerUtils.getCProject(project);
		indexMgr.setIndexerId(cProject, "org.eclipse.cdt.core.fastIndexer");
		LOGGER.debug("Set fast indexer for project " + project.getName());
	}

	public static void configureAndRunCPlusPlusIndexer(final File directory, final String fesaRelease) {
		// Configuration stores the null indexer id, so setFastIndexer runs afterwards to make the
		// fast indexer id the last one set before reindexing.
		CppIndexerUtils.configureCPlusPlusIndexer(directory, fesaRelease);
		final IProject project = CppIndexerUtils.getProjectOfDirectory(directory);
		final ICProject cProject = CppIndexerUtils.getCProject(project);
		CppIndexerUtils.setFastIndexer(project);
		CppIndexerUtils.runCPlusPlusIndexer(cProject);
	}

	/**
	 * The workspace project of a class or deploy-unit directory.
	 */
	private static IProject getProjectOfDirectory(final File directory) {
		String path = directory.getName();
		// For /w/proj/p1/p2/p3/p4/test, the five getParentFile calls reach p4, p3, p2, p1 and then
		// proj, giving "proj". The directory must have at least five ancestors.
		if (path.equals("test")) {
			path = directory.getParentFile().getParentFile().getParentFile().getParentFile().getParentFile().getName();
		}
		// Returns a handle for that name, whether or not such a project exists in the workspace.
		return ResourcesPlugin.getWorkspace().getRoot().getProject(path);
	}

	/**
	 * Configure the C++-Indexer.
	 *
	 * @param directory
	 *            the directory path of the project
	 * @param fesaRelease
	 *            the fesa release
	 */
	public static void configureCPlusPlusIndexer(final File directory, final String fesaRelease) {

		LOGGER.debug("Configure C++-Indexer for " + directory.getAbsolutePath());

		final IProject project = CppIndexerUtils.getProjectOfDirectory(directory);
		CppIndexerUtils.configureCPPProjectSettings(project);

		final ICProjectDescription projectDescription = CoreModel.getDefault().getProjectDescription(project);
		// Projects without a CDT description skip all of the steps below, including both saves.
		if (projectDescription != null) {

			final ICConfigurationDescription activeConfiguration = projectDescription.getActiveConfiguration();

			// Only the root folder's language settings of the active configuration are inspected,
			// and the loop below just logs them.
			final ICFolderDescription folderDescription = activeConfiguration.getRootFolderDescription();
			final ICLanguageSetting[] languageSettings = folderDescription.getLanguageSettings();

			for (final ICLanguageSetting setting : languageSettings) {

				if (setting.getLanguageId() != null) {
					LOGGER.debug("Settings " + setting.getName() + " ID " + setting.getId() + " " + setting.getLanguageId());

					if (setting.getLanguageId().contains("g++")) {
					}
				}
			}

			// Preferences and build info are saved first, then the C model project itself; a save
			// failure is logged, not thrown.
			CppIndexerUtils.saveSettings(project);
			final ICProject cProject = CppIndexerUtils.getCProject(project);
			try {
				cProject.save(null, true);
			} catch (final CModelException e) {
				LOGGER.error(e);
			}
		}
	}

	/**
	 * Sets the local properties on the project for the C++ indexer.
	 *
	 * @param project
	 *            the project to configure
	 */
	public static void configureCPPProjectSettings(final IProject project) {
		// Set some properties local to the project
		IndexerPreferences.setScope(project, 1);
		final Properties props = new Properties();
		props.put(IndexerPreferences.KEY_INDEXER_ID, "org.eclipse.cdt.core.nullindexer");
		props.put("indexAllFiles", "true");
		props.put("skipTypeReferences", "false");
		IndexerPreferences.setUpdatePolicy(project, 0);
		// The properties are written after the scope and update policy, then persisted with
		// saveSettings.
		IndexerPreferences.setProperties(project, 1, props);

		CppIndexerUtils.saveSettings(project);
	}

	public static void setBuildConfigurationToActive() {
		final ICProjectDescriptionManager prjDescMgr = CCorePlugin.getDefault().getProjectDescriptionManager();
		// The relation setting is workspace-wide and stored through the project description
		// manager, so it affects every project rather than one.
		final ICProjectDescriptionWorkspacePreferences prefs = prjDescMgr.getProjectDescriptionWorkspacePreferences(
				false);
		prefs.setConfigurationRelations(2);
		prjDescMgr.setProjectDescriptionWorkspacePreferences(prefs, true, null);
	}

	/**
	 * Saves the settings for a project.
	 *
	 * @param project
	 *            the project
	 */
	public static void saveSettings(final IProject project) {
		// Both the core preferences and the managed build info are saved, so changes from either
		// settings path persist.
		CCoreInternals.savePreferences(project, true);
		ManagedBuildManager.saveBuildInfo(project, true);
		LOGGER.debug("Settings for project " + project.getName() + " saved.");
	}

	/**
	 * Run the C++ indexer.
	 *
	 * @param cProject
	 *            the C++ project
	 */
	public static void runCPlusPlusIndexer(final ICProject cProject) {
		final IIndexManager manager = CCorePlugin.getIndexManager();
		// If the indexer is busy, no reindex is scheduled and no message says so; the caller must
		// retry later.
		if (manager.isProjectIndexed(cProject)) {
			LOGGER.debug("Re-Index project " + cProject.getElementName());
			if (manager.isIndexerIdle()) {
				manager.reindex(cProject);
			}
		} else {
			LOGGER.debug("Project " + cProject.getElementName() + " is not indexed.");
		}
	}

	/**
	 * Run the C++ indexer.
	 *
	 * @param project
	 *            the project
	 */
	public static void runCPlusPlusIndexer(final IProject project) {
		final IIndexManager manager = CCorePlugin.getIndexManager();
		final ICProject cProject = CppIndexerUtils.getCProject(project);
		if (manager.isProjectIndexed(cProject)) {
			LOGGER.debug("Re-Index project " + cProject.getElementName());
			if (manager.isIndexerIdle()) {
				manager.reindex(cProject);
			}
		} else {
			LOGGER.debug("Project " + cProject.getElementName() + " is not indexed.");
		}
	}

	/**
	 * Get the C model project with the name of the given project.
	 *
	 * @param project
	 *            the project
	 * @return the C project
	 */
	public static ICProject getCProject(final IProject project) {
		// The C project is looked up by name, so it is the C model entry for the project with the
		// same name.
		return CoreModel.getDefault().getCModel().getCProject(project.getName());
	}
}
