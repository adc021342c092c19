/*
 * Gathers the plugin's shared static values in one place: Eclipse view, nature, marker and context
 * IDs, keys with their choice arrays, name-checking regexes with a length cap, and SWT colors. The
 * class has no methods, and other code reads these fields directly, so changing a value changes
 * every reader at once. Many fields just hold their own name as a string. Some groups only make
 * sense together, notably SAVE_DELAYS and SAVE_DELAYS_MS, which are matched by index.
 */
package cern.fesa.plugin.core;

import org.eclipse.swt.graphics.RGB;

public class FesaPluginConstants {

    public static String FESA_EXCEPTIONS = "fesaExceptions";

    /**
     * Eclipse finds views by ID, so this text must equal the ID under which the navigator view is
     * registered, or lookups of the view find nothing.
     */
    public static String FESA_NAVIGATOR_VIEW_ID = "cern.fesa.plugin.views.navigatorView";

    /**
     * Eclipse adds and tests project natures by ID string, so this must match the declared nature
     * exactly; a project tagged with an old ID would no longer count as a class project.
     */
    public static String FESA_CLASSPROJECT_NATURE_ID = "cern.fesa.plugin.core.fesaClassProjectNature";

    /**
     * Same rule as the class nature: this string must match the declared deploy nature ID, and it
     * differs from the class nature ID only in its last segment.
     */
    public static String FESA_DEPLOYPROJECT_NATURE_ID = "cern.fesa.plugin.core.fesaDeployProjectNature";

    public static String FESA_WELCOMEPAGE = "FESA_WELCOMEPAGE";

    public static String FESAVIDEO_INSTALL_PLUGIN = "FESAVIDEO_INSTALL_PLUGIN";

    public static String FESAVIDEO_FIRST_CLASS = "FESAVIDEO_FIRST_CLASS";

    public static String FESA_MESSAGES = "fesaMessages";

    /**
     * This path is relative, so the file it names depends on the base directory it is resolved
     * against.
     */
    public static String LOG4J_CONFIG_FILE = "src/main/resources/log4j.xml";

    public static String FESA_STATUS_LINE_ID = "fesa.status.line.id";

    /**
     * Zero is the same value as SAVE_DELAYS_MS[0], the entry that pairs with the "DISABLED" label.
     */
    public static long AUTOSAVE_DEFAULT_DELAY = 0l;

    /**
     * Label i pairs with SAVE_DELAYS_MS[i], so both arrays must keep six entries in the same
     * order. For example, index 3 gives "5 minutes" and 5 * 60 * 1000 = 300000 ms. Adding a label
     * without a matching delay would shift every later pair.
     */
    public static String[] SAVE_DELAYS = new String[] { "DISABLED", "15 secondes", "1 minute", "5 minutes",
    "30 minutes", "60 minutes" };

    // Delays in milliseconds, one per entry of SAVE_DELAYS
    public static long[] SAVE_DELAYS_MS = new long[] { 0l, 15l * 1000l, 60l * 1000l, 5 * 60l * 1000l, 30 * 60l * 1000l,
        60 * 60l * 1000l };

    public static String SAVE_DELAY = "fesaLog.savedelays";

    public static String ERROR_LEVEL = "ERROR_LEVEL";

    /**
     * Index order is significant: index 0 is "ERROR" and index 1 is "WARNING".
     */
    public static String[] ERROR_LEVELS = new String[] { "ERROR", "WARNING" };

    public static String VALIDATION_STEP = "VALIDATION_STEP";

    /**
     * Index 0 is "Always" and index 1 is "On Validate/Save". Anything that stores a position in
     * this array depends on that order.
     */
    public static String[] VALIDATION_STEPS = new String[] { "Always", "On Validate/Save" };

    /**
     * This holds only the key name "password", not a credential.
     */
    public static String REPOSITORY_LOGIN = "login";

    public static String REPOSITORY_PASSWORD = "password";

    public static String REPOSITORY_SHAREAUTOMATICALLY = "share";

    public static String REPOSITORY_HOST = "host";

    public static String REPOSITORY_PATH = "repository";

    public static String CPU = "cpu";

    public static String FESA_TMP_RESOURCES = "fesaResources";

    public static String FESA_RELOAD_RESOURCES = "fesaReloadResources";

    public static String SERVER_NAME = "serverName";

    /**
     * The value 2 is a plain long.
     */
    public static long SECONDS = 2;

    public static String OK_EDITOR_IMAGE = "icons/ok.png";

    public static String ERROR_EDITOR_IMAGE = "icons/error.png";

    public static String FESA_ID_ATTRIBUTE = "id";

    /**
     * The regex requires an uppercase ASCII letter first, followed by any number of ASCII letters,
     * digits or underscores. For example, "Timing_2" has the required shape, while "timing"
     * (lowercase start) and "Tim-ing" (hyphen) do not. The pattern sets no upper length.
     */
    public static String FESA_PROJECT_NAME_PATTERN = "([A-Z])([A-Z]|[a-z]|[0-9]|[_])*";

    /**
     * This holds the same regex text as the project pattern but is a separate field, so changing
     * one leaves the others as they are.
     */
    public static String FESA_CLASS_NAME_PATTERN = "([A-Z])([A-Z]|[a-z]|[0-9]|[_])*";

    /**
     * The regex allows any length because of its trailing `*`, so this cap is the only length
     * bound. For example, a 25-character name such as "ABCDEFGHIJKLMNOPQRSTUVWXY" fits the pattern
     * but exceeds 24.
     */
    public static int FESA_CLASS_NAME_MAXLENGTH = 24;

    /**
     * Deploy unit names use the same shape as class names but have no length cap among these
     * constants.
     */
    public static String FESA_DEPLOY_NAME_PATTERN = "([A-Z])([A-Z]|[a-z]|[0-9]|[_])*";

    public static String DOCUMENT_VALID = "DOCUMENT_VALID";

    public static String DOCUMENT_INVALID = "DOCUMENT_INVALID";

    public static String PROJECT_CREATED = "PROJECT_CREATED";

    public static String FESA_VERSION_ADDED = "FESA_VERSION_ADDED";

    public static String FESA_CONSOLE = "FESA_CONSOLE";

    public static String PROMOTION_WAS_SUCCESSFULLY = "PROMOTION_WAS_SUCCESSFULLY";

    public static String FESA_CLASS_STORED_SUCCESSFULLY = "FESA_CLASS_STORED_SUCCESSFULLY";

    public static String FESA_FACADE_ADDED_SUCCESFULLY = "FESA_FACADE_ADDED_SUCCESFULLY";

    public static String PROJECT_IN_CVS = "PROJECT_IN_CVS";

    public static String INSTANCE_EXISTS = "INSTANCE_EXISTS";

    public static String SOURCE_CODE_COMPLETED = "SOURCE_CODE_COMPLETED";

    public static String INSTANCE_CREATED = "INSTANCE_CREATED";

    public static String INSTANCE_EXPORTED = "INSTANCE_EXPORTED";

    public static String CLASS_CREATED = "CLASS_CREATED";

    public static String DEPLOYMENT_GENERATED = "DEPLOYMENT_GENERATED";

    public static String DELIVERED_SUCCESSFULLY = "DELIVERED_SUCCESSFULLY";

    public static String DEPLOYUNIT_DELIVERED_SUCCESSFULLY = "DEPLOYUNIT_DELIVERED_SUCCESSFULLY";

    public static String RESTART_ECLIPSE = "RESTART_ECLIPSE";

    public static String FEC_CREATED = "FEC_CREATED";

    public static String DEPLOY_UNIT_CREATED = "DEPLOY_UNIT_CREATED";

    public static String CLASS_RETROFIT = "CLASS_RETROFIT";

    public static String CLASS_RENAME_UNSUCCESSFUL = "CLASS_RENAME_UNSUCCESSFUL";

    public static String FESA_DOCUMENT_CONTAINS_ERRORS = "FESA_DOCUMENT_CONTAINS_ERRORS";

    public static String ADD_FILE_WIZARD_TITLE = "ADD_FILE_WIZARD_TITLE";

    public static String ADD_FILE_WIZARD_DESCRIPTION = "ADD_FILE_WIZARD_DESCRIPTION";

    public static String SELECT_CPU_TITLE = "SELECT_CPU_TITLE";

    public static String SELECT_CPU_DESCRIPTION = "SELECT_CPU_DESCRIPTION";

    public static String SELECT_ACC_TITLE = "SELECT_ACC_TITLE";

    public static String SELECT_ACC_DESCRIPTION = "SELECT_ACC_DESCRIPTION";
    
    public static String DEPLOYUNIT_ERROR_WIZARD = "DEPLOYUNIT_ERROR_WIZARD";

    public static String PROJECT_NOT_SELECTED = "PROJECT_NOT_SELECTED";

    public static String CLASS_NOT_SELECTED = "CLASS_NOT_SELECTED";

    public static String FOLDER_NOT_SELECTED = "FOLDER_NOT_SELECTED";

    public static String CREATE_SELECT_PROJECT_TITLE = "CREATE_SELECT_PROJECT_TITLE";

    public static String CREATE_SELECT_PROJECT_DESCRIPTION = "CREATE_SELECT_PROJECT_DESCRIPTION";

    public static String SELECT_CONTAINER_TITLE = "SELECT_CONTAINER_TITLE";

    public static String SELECT_CONTAINER_DESCRIPTION = "SELECT_CONTAINER_DESCRIPTION";

    public static String SELECT_FEC_TITLE = "SELECT_FEC_TITLE";
    public static String SELECT_FEC_DESCRIPTION = "SELECT_FEC_DESCRIPTION";

    public static String SELECT_FESA_CLASS_TITLE = "SELECT_FESA_CLASS_TITLE";

    public static String SELECT_FESA_CLASS_DESCRIPTION = "SELECT_FESA_CLASS_DESCRIPTION";

    public static String SELECTION_FILE_TITLE = "SELECTION_FILE_TITLE";

    public static String SELECTION_FILE_DESCRIPTION = "SELECTION_FILE_DESCRIPTION";

    public static String SELECT_DESIGN_TEMPLATE_TITLE = "SELECT_DESIGN_TEMPLATE_TITLE";

    public static String SELECT_DESIGN_TEMPLATE_DESCRIPTION = "SELECT_DESIGN_TEMPLATE_DESCRIPTION";

    public static String SELECT_PROJECTNATURE_TITLE = "SELECT_PROJECTNATURE_TITLE";

    public static String SELECT_PROJECTNATURE_DESCRIPTION = "SELECT_PROJECTNATURE_DESCRIPTION";

    public static String SELECT_FESA_VERSION_TITLE = "SELECT_FESA_VERSION_TITLE";

    public static String SELECT_FESA_VERSION_DESCRIPTION = "SELECT_FESA_VERSION_DESCRIPTION";

    public static String SELECT_VERSION_TITLE = "SELECT_VERSION_TITLE";

    public static String SELECT_VERSION_DESCRIPTION = "SELECT_VERSION_DESCRIPTION";

    public static String NEW_PROJECT_TITLE = "NEW_PROJECT_TITLE";

    public static String NEW_PROJECT_DESCRIPTION = "NEW_PROJECT_DESCRIPTION";

    public static String UPDATE_FESA_VERSION_TITLE = "UPDATE_FESA_VERSION_TITLE";

    public static String UPDATE_FESA_VERSION_DESCRIPTION = "UPDATE_FESA_VERSION_DESCRIPTION";

    public static String UPDATE_FESA_VERSION_SAME_VERSION = "UPDATE_FESA_VERSION_SAME_VERSION";

    public static String NEW_DESIGN_TITLE = "NEW_DESIGN_TITLE";

    public static String NEW_DESIGN_DESCRIPTION = "NEW_DESIGN_DESCRIPTION";

    public static String NEW_FEC_TITLE = "NEW_FEC_TITLE";

    public static String NEW_FEC_DESCRIPTION = "NEW_FEC_DESCRIPTION";

    public static String NEW_DEPLOY_UNIT_TITLE = "NEW_DEPLOY_UNIT_TITLE";

    public static String NEW_DEPLOY_UNIT_DESCRIPTION = "NEW_DEPLOY_UNIT_DESCRIPTION";

    public static String CONTAINER_NOT_SPECIFIED = "CONTAINER_NOT_SPECIFIED";

    public static String CONTAINER_NOT_EXIST = "CONTAINER_NOT_EXIST";

    public static String CONTAINER_NOT_WRITABLE = "CONTAINER_NOT_WRITABLE";

    public static String CONTAINER_NOT_SELECTED = "CONTAINER_NOT_SELECTED";

    public static String FILE_NAME_NOT_SPECIFIED = "FILE_NAME_NOT_SPECIFIED";

    public static String FILE_NAME_NOT_VALID = "FILE_NAME_NOT_VALID";

    public static String FILE_EXTENSION_NOT_VALID = "FILE_EXTENSION_NOT_VALID";

    public static String CONTAINER_MUST_BE_FOLDER = "CONTAINER_MUST_BE_FOLDER";

    public static String FESA_VERSION_DEV = "FESA_VERSION_DEV";

    public static String CONTAINER = "CONTAINER";

    public static String BROWSE = "BROWSE";

    public static String SELECT_NEW_CONTAINER = "SELECT_NEW_CONTAINER";

    public static String GENERATE_SOURCE_CODE = "GENERATE_SOURCE_CODE";

    public static String IMPORT_SOURCE_CODE = "IMPORT_SOURCE_CODE";

    public static String SYNCHRONIZE_SOURCE_CODE = "SYNCHRONIZE_SOURCE_CODE";

    public static String SELECT_FEC_NAME = "SELECT_FEC_NAME";

    public static String CLASSES = "CLASSES";

    public static String ACCESS_OPTIONS = "ACCESS_OPTIONS";

    public static String READ_ONLY = "READ_ONLY";

    public static String LIMITED_ACCESS = "LIMITED_ACCESS";

    public static String FULL_ACCESS = "FULL_ACCESS";

    public static String CREATOR_ACCESS = "CREATOR_ACCESS";

    public static String FILE_NAME = "FILE_NAME";

    public static String SELECT_VERSION = "SELECT_VERSION";

    public static String CREATE_NEW_PROJECT = "CREATE_NEW_PROJECT";

    public static String EXISTING_PROJECT = "EXISTING_PROJECT";

    public static String CREATE_FROM_EXISTING_VERSION = "CREATE_FROM_EXISTING_VERSION";

    public static String ADD_NAME = "ADD_NAME";

    public static String LINUX_TOOLCHAIN_NOT_EXISTING = "LINUX_TOOLCHAIN_NOT_EXISTING";

    public static String FESA_NAVIGATOR_NO_INPUT = "FESA_NAVIGATOR_NO_INPUT";

    /**
     * Eclipse matches markers by type string, so markers created under this ID can only be found
     * or deleted again with the identical string.
     */
    public static String FESA_PROBLEM_MARKER = "cern.fesa.problemmarker";

    /**
     * This is a separate marker type from the problem marker, so a search for one type does not
     * return markers of the other.
     */
    public static String FESA_ELEMENT_MARKER = "cern.fesa.elementmarker";

    /**
     * An SWT RGB is only a value holding three 0–255 components and holds no OS resource. A Color
     * built from it must still be disposed by the code that creates it. These components give a
     * light purple.
     */
    public static RGB HIGHLIGHT_COLOR = new RGB(219, 156, 237);

    /**
     * The components give a tomato red, used as the error color.
     */
    public static RGB ERROR_COLOR = new RGB(255, 99, 71);

    public static RGB WHITE = new RGB(255, 255, 255);

    public static String EXPERT_SAVE_PREFERENCES = "EXPERT_SAVE_PREFERENCES";

    /**
     * The stored text ends in "SOUCRES" rather than the field name's "SOURCES". Any code that
     * reads this key by its literal text must use the value as written.
     */
    public static String EXPERT_DONTGENERATE_SOURCES = "EXPERT_DONTGENERATE_SOUCRES";

    public static String EXPERT_DONTCOMPILE_SOURCES = "EXPERT_DONTCOMPILE_SOURCES";

    public static String EXPERT_DONTCHECKREPOSITORY = "EXPERT_DONTCHECKREPOSITORY";

    public static String EXPERT_ALLOWBROKENCLASSTEMPLATES = "EXPERT_ALLOWBROKENCLASSTEMPLATES";

    public static String EXPERT_DONTRUNCPPINDEXERAUTOMATICALLY = "EXPERT_DONTRUNCPPINDEXERAUTOMATICALLY";

    public static String UNSAVED_CHANGES = "UNSAVED_CHANGES";

    public static String SHARE_NEW_PROJECT_REPOSITORY_SETTINGS_TITLE = "SHARE_NEW_PROJECT_REPOSITORY_SETTINGS_TITLE";

    public static String SHARE_NEW_PROJECT_REPOSITORY_SETTINGS_DESCRIPTION = "SHARE_NEW_PROJECT_REPOSITORY_SETTINGS_DESCRIPTION";

    /**
     * The class, deploy unit and instance context IDs below each extend this base ID by one more
     * dot-separated segment.
     */
    public static String FESA_PLUGIN_BASE_CONTEXT = "cern.fesa.plugin.context";

    public static String FESA_PLUGIN_CLASS_CONTEXT = "cern.fesa.plugin.context.class";

    public static String FESA_PLUGIN_DEPLOYUNIT_CONTEXT = "cern.fesa.plugin.context.deployunit";

    /**
     * Eclipse activates contexts by ID, so these strings must match the declared context IDs
     * exactly.
     */
    public static String FESA_PLUGIN_INSTANCE_CONTEXT = "cern.fesa.plugin.context.instance";
}
