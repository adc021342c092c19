/* Stand-in for the FESA framework library (not served anywhere): only the members the FESA plug-in calls. */
package gsi.fesa.labcontrollayer;

import cern.fesa.controllayer.FesaLabConfigurator;

/** Settings of the lab's FESA installation. */
public class FesaLabConstants
{
	/** Preference keys, also the names of the system properties the deliver command reads. */
	public static final String FESA_INSTALL_GROUP_PREF = "FESA_INSTALL_GROUP";
	public static final String FESA_DELIVER_COMMAND_PREF = "FESA_DELIVER_COMMAND";

	/** Default group owning delivered files, and default deliver command (the lab's script). */
	public static final String FESA_INSTALL_GROUP = "fesa";
	public static final String FESA_DELIVER_CMD = FesaLabConfigurator.getFesaHome() + "/bin/fesa-deliver.sh";

	/** Expert switches. */
	public static boolean FESA_DONTGENERATE = false;
	public static boolean FESA_DONTCOMPILE = false;
	public static boolean FESA_DONTCHECKREPOSITORY = false;

	public static final String FESA_STATE_OPERATIONAL = "operational";
	public static final String FESA_STATE_DEVELOPMENT = "development";

	public static final String[] FESA_WORKSPACE_IGNORED_DIRECTORIES = { ".settings", "bin", "build", "generated" };
	public static final String FESA_WORKSPACE_ACCEPTED_FILE_EXTENSIONS_PATTERN = ".*\\.(design|deploy|instance|classdoc)";
}
