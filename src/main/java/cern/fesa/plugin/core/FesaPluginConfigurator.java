/*
 * Bundle activator that connects the FESA control layer to Eclipse. start publishes the singleton
 * and configures logging, then obtains the FesaConfigurator from the service locator and pushes
 * preference values into it and into its lab and repository configurators. It also creates the
 * autosave job and registers a post-build listener that triggers C++ indexing for FESA projects.
 * It then seeds lab preferences and system properties and loads the repository password from
 * Eclipse secure storage. Other classes reach this state through getDefault, and the current
 * editor is held here for FesaSaveAction to read.
 */
package cern.fesa.plugin.core;

import cern.fesa.controllayer.FesaConfigurator;
import cern.fesa.controllayer.FesaConstants;
import cern.fesa.controllayer.FesaLabConfigurator;
import cern.fesa.controllayer.FesaRepositoryConfigurator;
import cern.fesa.model.FesaException;
import cern.fesa.plugin.editor.FesaEditor;
import cern.fesa.plugin.job.FesaSaveJob;
import cern.fesa.plugin.utils.FesaPluginUtils;
import cern.fesa.plugin.utils.LoggingConfig;
import cern.fesa.repository.SVNUtilities;
import cern.fesa.utils.ServiceLocator;

import gsi.fesa.labcontrollayer.FesaLabConstants;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.xml.parsers.FactoryConfigurationError;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.equinox.security.storage.StorageException;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.springframework.beans.BeansException;

public class FesaPluginConfigurator extends AbstractUIPlugin
{
	public static final String PLUGIN_ID = "fesa.plugin.uilayer";

	private static final Logger LOGGER = Logger.getLogger(FesaPluginConfigurator.class);

	/**
	 * Created in start and reachable statically, so it is null until the plug-in has started.
	 */
	public static FesaSaveJob saveJob; 

	private static FesaPluginConfigurator plugin;
	private FesaConfigurator fesaConfigurator;
	private FesaEditor currentFesaEditor;
	private ResourceBundle messages;
	
	private String serverName;
	
	IPreferenceStore preferences;

	/** Launches the C++ indexer after builds; removed when the plug-in stops. */
	private IResourceChangeListener indexerListener;

	public FesaPluginConfigurator()
	{
		// The exceptions bundle is installed on FesaException statically when the activator is
		// constructed, before start runs.
		final ResourceBundle bundle = ResourceBundle.getBundle(FesaPluginConstants.FESA_EXCEPTIONS, Locale.ENGLISH);
		FesaException.setBundle(bundle);
		messages = ResourceBundle.getBundle(FesaPluginConstants.FESA_MESSAGES, Locale.ENGLISH);
	}

	@Override
	public void start(final BundleContext context) throws Exception
	{
		// Assigned before super.start and before everything else, so code running during start,
		// including the getDefault call further down, finds this instance.
		FesaPluginConfigurator.plugin = this;
		super.start(context);
		try
		{
			preferences = getPreferenceStore();

			setupLogging(preferences);

			fesaConfigurator = ServiceLocator.getService(FesaConfigurator.class);
			
			// Sets the JAXP TransformerFactory system property before the configurator is
			// initialised, so later TransformerFactory lookups resolve to the JDK's built-in XSLTC
			// implementation.
			resetFactory();

			fesaConfigurator.initialize();

			// Runs after initialize so the lab and repository configurators exist; the isReload
			// value tested next is the one this call copies from preferences.
			initializePluginConfigurators();
			
			if (fesaConfigurator.isReload())
				fesaConfigurator.initFesaVersions();

			saveJob = new FesaSaveJob("SaveJob");
			// The SAVE_DELAY preference is an index into SAVE_DELAYS_MS, not a duration; an entry
			// of 0 leaves the job created but never started.
			if (FesaPluginConstants.SAVE_DELAYS_MS[preferences.getInt(FesaPluginConstants.SAVE_DELAY)] != 0L)
				saveJob.startSaveJob(FesaPluginConstants.SAVE_DELAYS_MS[preferences
				                                                        .getInt(FesaPluginConstants.SAVE_DELAY)]);

			// Force SVN Repository locations to be created.
			SVNUtilities.createRepositoryLocations();

			// Launch re-indexing of the C++ source on new C++ code built
			ResourcesPlugin.getWorkspace().addResourceChangeListener(indexerListener = new IResourceChangeListener()
			{
				@Override
				public void resourceChanged(final IResourceChangeEvent event)
				{
					// The expert flag is checked on each event rather than once at start, so
					// changing it takes effect without a restart.
					if (!preferences.getBoolean(FesaPluginConstants.EXPERT_DONTRUNCPPINDEXERAUTOMATICALLY))
					{
						switch (event.getType())
						{
						case IResourceChangeEvent.POST_BUILD:
							final Object source = event.getSource();
							// Only events whose source is a single project are acted on; any other
							// source is ignored.
							if (source != null && source instanceof IProject)
							{
								final IProject project = (IProject) source;
								try
								{
									// Indexing runs only for projects carrying the FESA
									// deploy-unit or class-project nature.
									if (project != null && 
											(project.hasNature(FesaPluginConstants.FESA_DEPLOYPROJECT_NATURE_ID) || project
													.hasNature(FesaPluginConstants.FESA_CLASSPROJECT_NATURE_ID)))
										FesaPluginUtils.launchCDTIndexer(project);
								}
								catch (final CoreException e)
								{
									LOGGER.error(e.getMessage());
								}
							}
							break;
						}
					}
				}
			}, IResourceChangeEvent.POST_BUILD);
			
			// An empty value means the preference was never set, so the lab default is stored in
			// the preference store.
			if (preferences.getString(FesaLabConstants.FESA_INSTALL_GROUP_PREF).isEmpty())
			{
				preferences.setValue(FesaLabConstants.FESA_INSTALL_GROUP_PREF, FesaLabConstants.FESA_INSTALL_GROUP);
				LOGGER.debug(FesaLabConstants.FESA_INSTALL_GROUP_PREF + " set in preferences to " + FesaLabConstants.FESA_INSTALL_GROUP);
			}

			if (preferences.getString(FesaLabConstants.FESA_DELIVER_COMMAND_PREF).isEmpty())
			{
				preferences.setValue(FesaLabConstants.FESA_DELIVER_COMMAND_PREF, FesaLabConstants.FESA_DELIVER_CMD);
				LOGGER.debug(FesaLabConstants.FESA_DELIVER_COMMAND_PREF + " set in preferences to " + FesaLabConstants.FESA_DELIVER_CMD);
			}
			
			// A system property already present, e.g. one passed with -D at launch, takes
			// precedence; otherwise the preference value is published for code that reads system
			// properties.
			if (System.getProperty(FesaLabConstants.FESA_INSTALL_GROUP_PREF) == null)
			{
				System.setProperty(FesaLabConstants.FESA_INSTALL_GROUP_PREF, preferences.getString(FesaLabConstants.FESA_INSTALL_GROUP_PREF));
				LOGGER.debug(FesaLabConstants.FESA_INSTALL_GROUP_PREF + " set in environment variables to " + preferences.getString(FesaLabConstants.FESA_INSTALL_GROUP_PREF));
			}
						
			if (System.getProperty(FesaLabConstants.FESA_DELIVER_COMMAND_PREF) == null)
			{
				System.setProperty(FesaLabConstants.FESA_DELIVER_COMMAND_PREF, preferences.getString(FesaLabConstants.FESA_DELIVER_COMMAND_PREF));
				LOGGER.debug(FesaLabConstants.FESA_DELIVER_COMMAND_PREF + " set in environment variables to " + preferences.getString(FesaLabConstants.FESA_DELIVER_COMMAND_PREF));
			}
			
			// Goes through getDefault, which returns this instance because plugin was assigned at
			// the top of start.
			final FesaRepositoryConfigurator fesaRepositoryConfigurator = getDefault().getFesaConfigurator().getRepositoryConfigurator();
			
			String password = "";
			
			// retrieve password from secure storage
			final ISecurePreferences root = SecurePreferencesFactory.getDefault();
			final ISecurePreferences node = root.node(PLUGIN_ID);
			try
			{
				// A missing key yields the empty string; a StorageException is logged and also
				// leaves the password empty.
				password = node.get(FesaPluginConstants.REPOSITORY_PASSWORD, "");
			}
			catch (final StorageException e)
			{
				LOGGER.error(e);
			}
			
			// Without a password the repository configurator is left unchanged, and start still
			// completes.
			if (!password.isEmpty())
				fesaRepositoryConfigurator.setPassword(password);
			else
				LOGGER.error("SVN password is not available. Please configure SVN preferences.");
		}
		catch (final BeansException e)
		{
			e.printStackTrace();
			FesaPluginUtils.showError(e.getMessage());
			throw e;
		}
		catch (final Exception e)
		{
			e.printStackTrace();
			FesaPluginUtils.showError(e.getMessage());
			throw e;
		}
	}

	private void setupLogging(IPreferenceStore preferences) throws FactoryConfigurationError
	{
		// The log4j configuration file is taken from inside this bundle and handed, together with
		// the preference store, to LoggingConfig.
		URL url = getBundle().getResource(FesaPluginConstants.LOG4J_CONFIG_FILE);
		final LoggingConfig logConf = ServiceLocator.getService(LoggingConfig.class);

		logConf.configure(url, preferences);
	}

	@Override
	public void stop(final BundleContext context) throws Exception
	{
		// The check covers a stop after a start that failed before the listener was registered.
		if (indexerListener != null)
			ResourcesPlugin.getWorkspace().removeResourceChangeListener(indexerListener);
		FesaPluginConfigurator.plugin = null;
		super.stop(context);
	}

	@Override
	protected void initializeDefaultPluginPreferences()
	{
		// The defaults set here are what getDefaultInt returns in initializePluginConfigurators;
		// AbstractUIPlugin calls this method when the preference store is first created.
		final IPreferenceStore preferences = getPreferenceStore();
		final LoggingConfig logConf = ServiceLocator.getService(LoggingConfig.class);
		
		logConf.setDefaultLogConfig(preferences);
		preferences.setDefault(FesaPluginConstants.ERROR_LEVEL, FesaConstants.ERROR_LEVEL);
		preferences.setDefault(FesaPluginConstants.VALIDATION_STEP, FesaConstants.VALIDATE_ALWAYS);
		preferences.setDefault(FesaPluginConstants.CPU, 0);
		preferences.setDefault(FesaPluginConstants.FESA_RELOAD_RESOURCES, false);
		preferences.setDefault(FesaPluginConstants.SERVER_NAME, "");
	}

	protected void initializePluginConfigurators()
	{
		final IPreferenceStore preferences = getPreferenceStore();

		int validationLevel = preferences.getInt(FesaPluginConstants.ERROR_LEVEL);
		// IPreferenceStore.getInt returns 0 for an unset key, so 0 counts as unset and the
		// registered default is used instead.
		if (validationLevel == 0) validationLevel = preferences.getDefaultInt(FesaPluginConstants.ERROR_LEVEL);
		fesaConfigurator.setValidationLevel(validationLevel);
		
		int validationStep = preferences.getInt(FesaPluginConstants.VALIDATION_STEP);
		if (validationStep == 0) validationStep = preferences.getDefaultInt(FesaPluginConstants.VALIDATION_STEP);
		fesaConfigurator.setValidationStep(validationStep);
				
		final FesaRepositoryConfigurator fesaRepositoryConfigurator = fesaConfigurator.getRepositoryConfigurator();
		final FesaLabConfigurator fesaLabConfigurator = fesaConfigurator.getLabConfigurator();

		int index = preferences.getInt(FesaPluginConstants.CPU);
		// An index beyond the lab's CPU list falls back to the first CPU, e.g. a stored 4 with
		// three CPUs selects index 0.
		if (index >= fesaLabConfigurator.getCpus().length) index = 0;

		final String cpu = fesaLabConfigurator.getCpus()[index];
		fesaLabConfigurator.setCpu(cpu);

		final String login = preferences.getString(FesaPluginConstants.REPOSITORY_LOGIN);
		fesaRepositoryConfigurator.setLogin(login);
		
		final String fesaResources = preferences.getString(FesaPluginConstants.FESA_TMP_RESOURCES);
		LOGGER.trace("Local resources directory " + fesaResources);

		// The local resources directory is put first in the lab's list, e.g. /tmp/res with
		// existing [a, b] gives [/tmp/res, a, b]; an empty preference leaves the list as it was.
		if (!fesaResources.isEmpty())
		{
			final List<String> resources = new ArrayList<String>();
			resources.add(fesaResources);
			for (String s : fesaLabConfigurator.getFesaResources())
			{
				resources.add(s);
				LOGGER.trace("Adding resources directory " + s);
			}
			fesaLabConfigurator.setFesaResources(resources.toArray(new String[resources.size()]));
		}

		final boolean reload = preferences.getBoolean(FesaPluginConstants.FESA_RELOAD_RESOURCES);
		fesaConfigurator.setReload(reload);
		
		final boolean localFramework = preferences.getBoolean("IS_LOCAL_FRAMEWORK");
		fesaConfigurator.setLocalCompile(localFramework);
		
		// Unlike the list above, this value is passed on even when it is empty.
		fesaConfigurator.setLocalResources(preferences.getString(FesaPluginConstants.FESA_TMP_RESOURCES));
		
		serverName = preferences.getString(FesaPluginConstants.SERVER_NAME);
		
		// The expert preferences are copied into static fields shared across the process, so they
		// keep the values read at the time of this call.
		FesaLabConstants.FESA_DONTGENERATE = preferences.getBoolean(FesaPluginConstants.EXPERT_DONTGENERATE_SOURCES);
		FesaLabConstants.FESA_DONTCOMPILE = preferences.getBoolean(FesaPluginConstants.EXPERT_DONTCOMPILE_SOURCES);
		FesaLabConstants.FESA_DONTCHECKREPOSITORY = preferences.getBoolean(FesaPluginConstants.EXPERT_DONTCHECKREPOSITORY);
		
		FesaConstants.FESA_ALLOW_BROKEN_CLASS_TEMPLATES = preferences.getBoolean(FesaPluginConstants.EXPERT_ALLOWBROKENCLASSTEMPLATES);
	}
	
	/**
	 * Re-reads the password from secure storage and applies it even when it is empty, unlike
	 * start; a storage failure is logged and shown in a dialog, and the previous password stays.
	 */
	public void setPassword()
	{
		final ISecurePreferences root = SecurePreferencesFactory.getDefault();
		final ISecurePreferences node = root.node(PLUGIN_ID);
		
		String password = "";
		final FesaRepositoryConfigurator fesaRepositoryConfigurator = fesaConfigurator.getRepositoryConfigurator();
		
		try
		{
			password = node.get(FesaPluginConstants.REPOSITORY_PASSWORD, "");
			fesaRepositoryConfigurator.setPassword(password);
		}
		catch (final StorageException e)
		{
			LOGGER.error(e);
			FesaPluginUtils.showError(e.getMessage());
		}
	}

	/**
	 * Returns null before start has run and after stop.
	 */
	public static FesaPluginConfigurator getDefault()
	{
		return plugin;
	}

	public static ImageDescriptor getImageDescriptor(final String path)
	{
		return AbstractUIPlugin.imageDescriptorFromPlugin(PLUGIN_ID, path);
	}

	public static String getMessage(final String key)
	{
		// ResourceBundle.getString throws MissingResourceException for an unknown key rather than
		// returning null, so the fallback text covers only a null bundle or an empty message.
		if (plugin.getMessages() != null)
		{
			final String msg = plugin.getMessages().getString(key);
			if (msg != null && !msg.equals("")) return msg;
		}
		return "Unexpected error";
	}

	public void resetFactory()
	{
		System.setProperty("javax.xml.transform.TransformerFactory", "com.sun.org.apache.xalan.internal.xsltc.trax.TransformerFactoryImpl");
	}

	public FesaConfigurator getFesaConfigurator()
	{
		return fesaConfigurator;
	}

	public void setFesaConfigurator(final FesaConfigurator fesaConfigurator)
	{
		this.fesaConfigurator = fesaConfigurator;
	}

	public ResourceBundle getMessages()
	{
		return messages;
	}

	public void setMessages(final ResourceBundle messages)
	{
		this.messages = messages;
	}

	public FesaEditor getCurrentFesaEditor()
	{
		return currentFesaEditor;
	}

	public void setCurrentFesaEditor(final FesaEditor currentFesaEditor)
	{
		// FesaSaveAction reads this editor to find the file and the text to back up; nothing in
		// this class clears it.
		this.currentFesaEditor = currentFesaEditor;
	}

	public String getServerName()
	{
		return serverName;
	}

	public void setServerName(String serverName)
	{
		this.serverName = serverName;
	}
}
