/* Stand-in for the FESA framework library (not served anywhere): only the members the FESA plug-in calls. */
package cern.fesa.controllayer;

/** Names shared by the FESA tools: file extensions, folders, parameters. */
public class FesaConstants
{
	public static final String CLASS_EXTENSION = ".design";
	public static final String DEPLOY_EXTENSION = ".deploy";
	public static final String INSTANTIATE_EXTENSION = ".instance";
	public static final String CLASS_DOC_EXTENSION = ".classdoc";
	public static final String UPDATED_EXTENSION = ".updated";

	public static final String FESA_SRC_DIRECTORY = "src";
	public static final String FESA_GENERATED_DIRECTORY = "generated";
	public static final String FESA_XML_DIRECTORY = "xml";
	public static final String FESA_BEAN_DIRECTORY = "java";
	public static final String FESA_DOC_DIRECTORY = "doc";
	public static final String FESA_TEST_DIRECTORY = "test";

	/** Kinds of documentation page of a release (FesaUtils.getModelResourceURL). */
	public static final String FESA_METAMODEL_DOC = "metamodel";
	public static final String FESA_INSTANTIATION_DOC = "instantiation";

	/** File name templates: parameter className, and classVersion for the views. */
	public static final String FESA_CLASS_DOC_XML_NAME = "${className}" + CLASS_DOC_EXTENSION;
	public static final String FESA_INHERITED_VIEW_FILE = "${className}_${classVersion}_inherited.xml";
	public static final String FESA_COMPOSED_VIEW_FILE = "${className}_${classVersion}_composed.xml";

	/** Parameters of the delivery paths. */
	public static final String FESA_DELIVERY_PATH_FESA_CLASS_NAME = "CLASS_NAME";
	public static final String FESA_DELIVERY_PATH_CPU = "CPU";
	public static final String FESA_DELIVERY_PATH_FESA_CLASS_VERSION = "CLASS_VERSION";
	public static final String FESA_DELIVERY_ACCELERATOR = "ACCELERATOR";
	public static final String FESA_RELEASE_PARAMETER = "FESA_RELEASE";

	/** Scanner discovery profile of make projects. */
	public static final String CDT_GCCMAKEPERPRJ = "org.eclipse.cdt.make.core.GCCStandardMakePerProjectProfile";

	/** Validation level: 1 errors only, 2 warnings too. Validation step: 1 always, 2 on validate/save. */
	public static final int ERROR_LEVEL = 1;
	public static final int VALIDATE_ALWAYS = 1;

	/** Expert switch: templates that do not validate may still be used. */
	public static boolean FESA_ALLOW_BROKEN_CLASS_TEMPLATES = false;
}
