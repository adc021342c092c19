package cern.fesa.plugin.utils;

import cern.fesa.plugin.core.FesaPluginAppender;

import java.net.URL;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 *
 * Class to load apache commons-log4j logging configuration and direct the logs
 * to the FESA console.
 *
 */
public class LoggingConfig {

	/**
	 * The system property and preference name for the log directory.
	 */
	private static final String LOG_DIRECTORY_PROP = "fesaLog.directory";

	/**
	 * The preference name for the log level.
	 */
	private static final String LOG_LEVEL_PROP = "fesaLog.level";

	/**
	 * The name for the home directory system property.
	 */
	private static final String HOME_DIR_SYS_PROP = "user.home";

	/**
	 * The Array of String depending on log level. Must match the Levels in
	 * {@link LoggingConfig#LOG_LEVELS}.
	 */
	private static final String[] LOG_LEVEL_STRINGS = { Level.FATAL.toString(), Level.ERROR.toString(),
			Level.WARN.toString(), Level.INFO.toString(), Level.DEBUG.toString(), Level.TRACE.toString(),
			Level.OFF.toString() };

	/**
	 * The Array of levels available for logging. Must match the Strings in
	 * {@link LoggingConfig#LOG_LEVEL_STRINGS}.
	 */
	private static final Level[] LOG_LEVELS = { Level.FATAL, Level.ERROR, Level.WARN, Level.INFO, Level.DEBUG,
			Level.TRACE, Level.OFF };

	/**
	 * The index in {@link LoggingConfig#LOG_LEVELS} for the default level. For list of levels, see
	 * {@link LoggingConfig#LOG_LEVELS}.
	 */
	private static final int DEFAULT_LEVEL = 6; // OFF

	/**
	 * Get the names of the available log levels.
	 *
	 * @return the string array
	 *
	 */
	public String[] getLevelsAsString() {
		return LoggingConfig.LOG_LEVEL_STRINGS;
	}

	/**
	 * Set the log level based on an index in LOG_LEVELS.
	 *
	 * @param logLevel
	 *            the level chosen.
	 */
	public void setLogLevel(final int logLevel) {
		// logLevel must be an index into LOG_LEVELS, 0 to 6; anything else throws
		// ArrayIndexOutOfBoundsException.
		Logger.getRootLogger().setLevel(LoggingConfig.LOG_LEVELS[logLevel]);
	}

	/**
	 * Set the log level based on an index in LOG_LEVELS.
	 *
	 * @param logLevel
	 *            the level to set
	 * @param prefs
	 *            the preference store to use
	 */
	public void setLogLevel(final int logLevel, final IPreferenceStore prefs) {
		// The index is stored, not the level name, so it depends on the order of LOG_LEVELS.
		prefs.setValue(LoggingConfig.LOG_LEVEL_PROP, logLevel);
		setLogLevel(logLevel);
	}

	/**
	 * Set the log file directory.
	 *
	 * @param aDirectory
	 *            the directory
	 * @param prefs
	 *            the preference store
	 */
	public void setLogDirectory(final String aDirectory, final IPreferenceStore prefs) {
		prefs.setValue(LoggingConfig.LOG_DIRECTORY_PROP, aDirectory);
		setLogDirectory(aDirectory);
	}

	/**
	 * Set the log directory without any preference store.
	 *
	 * @param aDirectory
	 *            the directory as string
	 */
	public void setLogDirectory(final String aDirectory) {
		// A JVM-wide system property, visible to every log4j configuration that reads it.
		System.setProperty(LoggingConfig.LOG_DIRECTORY_PROP, aDirectory);
	}

	/**
	 * Get the log directory.
	 *
	 * @return the log directory as string
	 */
	public String getLogDirectory() {
		// Gives an empty string when the directory was never set.
		return System.getProperty(LoggingConfig.LOG_DIRECTORY_PROP, "");
	}

	/**
	 * Configure the log4j xml document.
	 *
	 * @param url
	 *            the url of the configuration file
	 * @param prefs
	 *            the preference store to use
	 */
	public void configure(final URL url, final IPreferenceStore prefs) {
		// 1. set the log directory
		final String logDir = prefs != null ? prefs.getString(LoggingConfig.LOG_DIRECTORY_PROP) : ".";
		// Must run before DOMConfigurator so the XML configuration can refer to the directory as a
		// system property.
		setLogDirectory(logDir);

		/*
		 * Configure the DOM
		 */
		DOMConfigurator.configure(url);

		/*
		 * Set the eclipse appender for the log
		 */
		Logger.getRootLogger().addAppender(new FesaPluginAppender());

		/*
		 * Set the log level
		 */
		final int logLevel = prefs != null ? prefs.getInt(LoggingConfig.LOG_LEVEL_PROP) : 0;
		// Set after the XML is loaded, so it overrides any root level given in the file.
		setLogLevel(logLevel);
	}

	/**
	 * Get the index of the current root logger level. In case the level
	 * is not found, index 0 (FATAL) is returned.
	 *
	 * @return the index for level in LOG_LEVELS
	 */
	public int getLevelIndex() {
		final Level currentLevel = Logger.getRootLogger().getLevel();
		for (int i = 0; i < LoggingConfig.LOG_LEVELS.length; i++) {
			// A level outside LOG_LEVELS falls through to index 0.
			if (currentLevel.equals(LoggingConfig.LOG_LEVELS[i])) {
				return i;
			}
		}
		// level is not in the list
		return 0;
	}

	/**
	 * Set the default logging configuration. Example log directory and log
	 * level.
	 *
	 * @param prefs
	 *            the preference store used.
	 */
	public void setDefaultLogConfig(final IPreferenceStore prefs) {
		// The user's home directory becomes the default log directory.
		final String dir = System.getProperty(LoggingConfig.HOME_DIR_SYS_PROP);
		prefs.setDefault(LoggingConfig.LOG_DIRECTORY_PROP, dir);
		setLogDirectory(dir);
		// Index 6 is OFF, so logging is disabled until a level is chosen.
		setLogLevel(LoggingConfig.DEFAULT_LEVEL);
		prefs.setDefault(LoggingConfig.LOG_LEVEL_PROP, LoggingConfig.DEFAULT_LEVEL);

	}
}
