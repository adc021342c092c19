/*
 * Creates and configures Eclipse CDT C++ projects for FESA. A new project gets the given nature
 * first in its nature list, plus the C++ nature, and one build configuration from the first
 * toolchain whose name contains the lab-configured toolchain string. Other methods work on
 * projects that already exist. They switch on scanner discovery for the first configuration, add a
 * FESA class or deploy nature and then the C++ nature, or drop discovered scanner info. Most
 * failures are only logged, so callers get no exception and may receive a project that is null or
 * only partly configured.
 */
package cern.fesa.plugin.utils;

import cern.fesa.controllayer.FesaConfigurator;
import cern.fesa.controllayer.FesaConstants;
import cern.fesa.plugin.core.FesaPluginConstants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.cdt.build.core.scannerconfig.CfgInfoContext;
import org.eclipse.cdt.build.core.scannerconfig.ICfgScannerConfigBuilderInfo2Set;
import org.eclipse.cdt.build.internal.core.scannerconfig2.CfgScannerConfigProfileManager;
import org.eclipse.cdt.core.CCProjectNature;
import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionManager;
import org.eclipse.cdt.core.settings.model.extension.CConfigurationData;
import org.eclipse.cdt.internal.core.pdom.indexer.IndexerPreferences;
import org.eclipse.cdt.make.core.MakeCorePlugin;
import org.eclipse.cdt.make.core.scannerconfig.IScannerConfigBuilderInfo2;
import org.eclipse.cdt.make.core.scannerconfig.IScannerConfigBuilderInfo2Set;
import org.eclipse.cdt.make.core.scannerconfig.InfoContext;
import org.eclipse.cdt.make.internal.core.scannerconfig2.ScannerConfigProfileManager;
import org.eclipse.cdt.managedbuilder.core.IBuilder;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.internal.core.Configuration;
import org.eclipse.cdt.managedbuilder.internal.core.ManagedProject;
import org.eclipse.cdt.managedbuilder.internal.core.ToolChain;
import org.eclipse.core.internal.resources.ProjectDescription;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

/**
 * Utils class to perform CDT specific operation on FESA C++ projects.
 *
 */
public class CDTProjectUtils {
	/**
	 * Logger object.
	 */
	private static final Logger LOGGER = Logger.getLogger(CDTProjectUtils.class);

	/**
	 * Create a new C++ project with the given nature and the configured CDT toolchain.
	 *
	 * @param aProjectName  the name of the project
	 * @param natureID      the id of the nature
	 * @param fesaVersion   the fesa version used
	 * @return the new created IProject object
	 */
	public static IProject createCDTFesaProject(final String aProjectName, final String natureID, final String fesaVersion) {

		IProject newProjectHandle = FesaPluginUtils.retrieveProjectFromName(aProjectName);

		// The description takes the handle's name, so the project created below uses the name the
		// handle resolves to.
		final IProjectDescription description = ResourcesPlugin.getWorkspace().newProjectDescription(
				newProjectHandle.getName());
		IProject project = null;
		try {

			final String[] natures = description.getNatureIds();
			// The new nature goes at index 0 and the existing natures follow it. For example,
			// existing natures [a, b] become [natureID, a, b].
			final String[] newNatures = new String[natures.length + 1];
			newNatures[0] = natureID;
			System.arraycopy(natures, 0, newNatures, 1, natures.length);
			description.setNatureIds(newNatures);

			// If this throws, project stays null and the method returns null after logging.
			project = CCorePlugin.getDefault().createCDTProject(description, newProjectHandle,
					new NullProgressMonitor());

			CCProjectNature.addCCNature(project, null);

			final ICProjectDescriptionManager mngr = CoreModel.getDefault().getProjectDescriptionManager();
			// This CDT description is only built in memory here; nothing is stored until
			// setProjectDescription at the end.
			final ICProjectDescription des = mngr.createProjectDescription(project, false);
			final ManagedProject mProj = new ManagedProject(des);
			final IToolChain[] tcs = ManagedBuildManager.getRealToolChains();
			ToolChain tc = null;
			// Only the first toolchain whose name contains the configured string is used, so when
			// several match, the order of getRealToolChains decides.
			for (int i = 0; i < tcs.length; i++) {
				if (tcs[i].getName().contains(FesaConfigurator.getInstance().getLabConfigurator().getCdtToolchain())) {
					tc = (ToolChain) tcs[i];
					break;
				}
			}

			// With no match, the project gets no configuration at all, but its description is
			// still saved below.
			if (tc != null) {
				LOGGER.trace("CDT Toolchain selected: " + tc.getId() + " " + tc.getBuilder().getName());
				// The configuration id is the toolchain id and its name is the builder's name.
				final Configuration cfg = new Configuration(mProj, tc, tc.getId(), tc.getBuilder().getName());
				final IBuilder bld = cfg.getEditableBuilder();
				// Managed build is off, so CDT does not generate makefiles and builds go through
				// the project's own build setup.
				bld.setManagedBuildOn(false);
				final CConfigurationData data = cfg.getConfigurationData();
				final ICConfigurationDescription cfgd = des.createConfiguration(
						ManagedBuildManager.CFG_DATA_PROVIDER_ID, data);
				// Making this configuration active means builds and discovery start from it.
				cfgd.setActive();
			} else {
				LOGGER.error(FesaPluginConstants.LINUX_TOOLCHAIN_NOT_EXISTING, null);
			}

			// The nature and configuration changes made to des take effect only through this call;
			// an exception before it leaves them unsaved.
			mngr.setProjectDescription(project, des);

		} catch (final OperationCanceledException e) {
			LOGGER.error(e.getMessage());
		} catch (final CoreException e) {
			LOGGER.error(e.getMessage());
		}
		return project;
	}

	/**
	 * Configure discovery scanner for Cpp project.
	 *
	 * @param project
	 *            the IProject to be configured.
	 */
	public static void configureDiscoveryScanner(final IProject project) {
		try {
			// also index header files that are not included by any compiled file
			IndexerPreferences.set(project, "indexUnusedHeadersWithDefaultLang", "true");

			// update the index immediately
			IndexerPreferences.set(project, IndexerPreferences.KEY_UPDATE_POLICY, String.valueOf(0));

			final ICProjectDescription prjDesc = CoreModel.getDefault().getProjectDescription(project);
			final ICConfigurationDescription[] cfgDescs = prjDesc.getConfigurations();
			// Only the first configuration is configured. A project with no configurations throws
			// ArrayIndexOutOfBoundsException here, which the CoreException handler does not catch.
			final IConfiguration cfg0 = ManagedBuildManager.getConfigurationForDescription(cfgDescs[0]);
			final ICfgScannerConfigBuilderInfo2Set scbis = CfgScannerConfigProfileManager
					.getCfgScannerConfigBuildInfo(cfg0);
			// Need to enable Per RC profile feature, in order to allow run discovery for the language.
			scbis.setPerRcTypeDiscovery(true);
			final Map<CfgInfoContext, IScannerConfigBuilderInfo2> infoMap = scbis.getInfoMap();

			// Each language or resource context is switched to automatic discovery with the same
			// profile. applyInfo writes the changed info back into the set.
			for (final Map.Entry<CfgInfoContext, IScannerConfigBuilderInfo2> entry : infoMap.entrySet()) {

				final IScannerConfigBuilderInfo2 scbi = entry.getValue();
				scbi.setAutoDiscoveryEnabled(true);
				scbi.setSelectedProfileId(FesaConstants.CDT_GCCMAKEPERPRJ);

				scbis.applyInfo(entry.getKey(), scbi);
			}

			// The discovery and indexer changes take effect for the project only once the
			// description is written back.
			CoreModel.getDefault().setProjectDescription(project, prjDesc);

		} catch (final CoreException e) {
			LOGGER.error(e.getMessage());
		}
	}

	/**
	 * Add CC Project nature to the given project.
	 *
	 * @param aProject
	 *            the IProject to be configured.
	 */
	public static void addCCProjectNature(final IProject aProject) {
		try {
			// Failure is logged with its stack trace and is not rethrown, so the convert methods
			// carry on after it.
			CCProjectNature.addCCNature(aProject, null);
		} catch (final CoreException e) {
			LOGGER.error(e.getMessage(), e);
		}
	}

	/**
	 * Adds the FESA class nature by editing a clone of the description, sorting the natures
	 * alphabetically and storing the result. The C++ nature is then added on top. For example, [b,
	 * a] plus c is stored as [a, b, c].
	 */
	public static void convertToFesaClassProject(IProject project) throws CoreException, IOException {
		final ProjectDescription description = (ProjectDescription) project.getDescription();

		final ProjectDescription newDescription = (ProjectDescription) description.clone();

		final List<String> natures = new ArrayList<String>();
		for (final String s : project.getDescription().getNatureIds()) {
			natures.add(s);
		}
		natures.add(FesaPluginConstants.FESA_CLASSPROJECT_NATURE_ID);
		Collections.sort(natures);

		newDescription.setNatureIds(natures.toArray(new String[natures.size()]));
		// The C++ nature is added only after this call, so that step reads the description that
		// already holds the new nature.
		project.setDescription(newDescription, null);
		addCCProjectNature(project);
	}

	/**
	 * Throws CoreException if the description cannot be read or set.
	 */
	public static void convertToDeployProject(IProject project) throws CoreException, IOException {
		// Same steps as convertToFesaClassProject, with the deploy project nature instead.
		final ProjectDescription description = (ProjectDescription) project.getDescription();

		final ProjectDescription newDescription = (ProjectDescription) description.clone();

		final List<String> natures = new ArrayList<String>();
		for (final String s : project.getDescription().getNatureIds()) {
			natures.add(s);
		}
		natures.add(FesaPluginConstants.FESA_DEPLOYPROJECT_NATURE_ID);
		Collections.sort(natures);

		newDescription.setNatureIds(natures.toArray(new String[natures.size()]));
		project.setDescription(newDescription, null);
		addCCProjectNature(project);
	}

	public static void clearChangedDiscoveredInfos(IProject project) {

		try {
			// Builds the scanner-config info set for the project and removes discovered info for
			// each context key. Any exception, including runtime ones, is logged and swallowed.
			IScannerConfigBuilderInfo2Set cbix = ScannerConfigProfileManager.createScannerConfigBuildInfo2Set(project);
			for (InfoContext infoContext : cbix.getInfoMap().keySet()) {
				MakeCorePlugin.getDefault().getDiscoveryManager().removeDiscoveredInfo(infoContext.getProject(),
						infoContext);
			}
		} catch (final Exception e) {
			LOGGER.error(e.getMessage());
		}
	}

}
