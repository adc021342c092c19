/* Stand-in for the FESA framework library (not served anywhere): only the members the FESA plug-in calls. */
package cern.fesa.controllayer;

import cern.fesa.controllayer.impl.FesaClassDocManagement;
import cern.fesa.controllayer.impl.FesaClassManagement;
import cern.fesa.controllayer.impl.FesaDeployUnitManagement;
import cern.fesa.controllayer.impl.FesaInstantiationManagement;
import cern.fesa.model.FesaClassTemplate;
import cern.fesa.model.FesaException;
import cern.fesa.model.FesaXSDSchema;
import cern.fesa.repository.IFesaRepositoryManagement;
import cern.fesa.repository.SVNRepositoryManagement;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Entry point of the FESA libraries: the lab and repository settings, the FESA releases found in
 * the resource folders, the services, and the names of the metamodel.
 */
public class FesaConfigurator
{
	/** Schema file names of each kind of document in a release folder. */
	public static final String DESIGN_SCHEMA = "design.xsd";
	public static final String DEPLOY_SCHEMA = "deploy.xsd";
	public static final String INSTANCE_SCHEMA = "instance.xsd";
	public static final String CLASS_DOC_SCHEMA = "classdoc.xsd";
	public static final String TEMPLATES = "templates";

	private static final FesaConfigurator INSTANCE = new FesaConfigurator();

	private FesaLabConfigurator labConfigurator;
	private final FesaRepositoryConfigurator repositoryConfigurator = new FesaRepositoryConfigurator();
	private final List<String> fesaVersions = new ArrayList<String>();
	private final Map<File, FesaXSDSchema> schemas = new HashMap<File, FesaXSDSchema>();
	private boolean reload;
	private boolean localCompile;
	private String localResources = "";
	private int validationLevel = FesaConstants.ERROR_LEVEL;
	private int validationStep = FesaConstants.VALIDATE_ALWAYS;

	private FesaConfigurator()
	{
	}

	public static FesaConfigurator getInstance()
	{
		return INSTANCE;
	}

	/** Reads the lab settings and finds the releases. */
	public synchronized void initialize()
	{
		if (labConfigurator == null)
			labConfigurator = new FesaLabConfigurator();
		initFesaVersions();
	}

	/** Finds the releases again: the sub-folders of the resource folders that hold a design schema. */
	public synchronized void initFesaVersions()
	{
		final TreeSet<String> found = new TreeSet<String>();
		for (final String dir : getLabConfigurator().getFesaResources())
		{
			final File[] releases = new File(dir).listFiles();
			if (releases != null)
				for (final File release : releases)
					if (new File(release, DESIGN_SCHEMA).isFile())
						found.add(release.getName());
		}
		fesaVersions.clear();
		fesaVersions.addAll(found);
		schemas.clear();
	}

	/** The releases found, oldest first. */
	public synchronized String[] getFesaVersions()
	{
		return fesaVersions.toArray(new String[fesaVersions.size()]);
	}

	/** Switches the libraries to a release before a design of it is created or imported. */
	public synchronized void configure(final String fesaVersion) throws FesaException
	{
		if (!fesaVersions.contains(fesaVersion))
			throw new FesaException(FesaException.FESA_UNKNOWN_VERSION, new String[] { fesaVersion });
	}

	/** A file of a release, searched in the resource folders in order; null when none has it. */
	public File getResourceFile(final String fesaVersion, final String relativePath)
	{
		if (fesaVersion == null || fesaVersion.isEmpty())
			return null;
		for (final String dir : getLabConfigurator().getFesaResources())
		{
			final File file = new File(new File(dir, fesaVersion), relativePath);
			if (file.exists())
				return file;
		}
		return null;
	}

	/** The schema of a kind of document in a release, null when the release lacks it. */
	public synchronized FesaXSDSchema getSchema(final String schemaFile, final String fesaVersion)
	{
		final File file = getResourceFile(fesaVersion, schemaFile);
		if (file == null)
			return null;
		FesaXSDSchema schema = schemas.get(file);
		if (schema == null)
		{
			schema = new FesaXSDSchema(file);
			schemas.put(file, schema);
		}
		return schema;
	}

	/** The class templates of a release. */
	public List<FesaClassTemplate> getTemplates(final String fesaVersion)
	{
		final List<FesaClassTemplate> templates = new ArrayList<FesaClassTemplate>();
		for (final String dir : getLabConfigurator().getFesaResources())
		{
			final File[] files = new File(new File(dir, fesaVersion), TEMPLATES).listFiles();
			if (files != null)
				for (final File f : files)
					if (f.getName().endsWith(FesaConstants.CLASS_EXTENSION))
						templates.add(new FesaClassTemplate(f));
		}
		return templates;
	}

	public boolean isReload()
	{
		return reload;
	}

	public void setReload(final boolean reload)
	{
		this.reload = reload;
	}

	public int getValidationLevel()
	{
		return validationLevel;
	}

	public void setValidationLevel(final int level)
	{
		validationLevel = level;
	}

	public int getValidationStep()
	{
		return validationStep;
	}

	public void setValidationStep(final int step)
	{
		validationStep = step;
	}

	/** Whether code is built against a local framework build rather than the installed one. */
	public void setLocalCompile(final boolean localCompile)
	{
		this.localCompile = localCompile;
	}

	public void setLocalResources(final String dir)
	{
		localResources = dir == null ? "" : dir;
	}

	/** The user exports are made for: the repository login, else the system user. */
	public String getUserLogin()
	{
		final String login = repositoryConfigurator.getLogin();
		return login.isEmpty() ? System.getProperty("user.name") : login;
	}

	public String[] getMakeTargets()
	{
		return getLabConfigurator().getMakeTargets();
	}

	public synchronized FesaLabConfigurator getLabConfigurator()
	{
		if (labConfigurator == null)
			labConfigurator = new FesaLabConfigurator();
		return labConfigurator;
	}

	public FesaRepositoryConfigurator getRepositoryConfigurator()
	{
		return repositoryConfigurator;
	}

	public IFesaRepositoryManagement getRepositoryManagement() throws FesaException
	{
		return new SVNRepositoryManagement(repositoryConfigurator);
	}

	public IFesaClassManagement getClassManagement() throws FesaException
	{
		return new FesaClassManagement(this);
	}

	public IFesaClassDocManagement getClassDocManagement() throws FesaException
	{
		return new FesaClassDocManagement(this);
	}

	public IFesaDeployUnitManagement getDeployUnitManagement() throws FesaException
	{
		return new FesaDeployUnitManagement(this);
	}

	public IFesaInstantiationManagement getInstantiationManagement() throws FesaException
	{
		return new FesaInstantiationManagement(this);
	}

	// Names of the metamodel: "Path" getters are XPaths, the others element or attribute names.

	public String getFesaVersion()
	{
		return "/equipment-model/information/fesa-version";
	}

	public String getDeployUnitFesaVersionElement()
	{
		return "/deploy-unit/information/fesa-version";
	}

	public String getInstanceFesaVersionElement()
	{
		return "/instantiation/information/fesa-version";
	}

	public String getClassDocFesaVersionElement()
	{
		return "/class-documentation/information/fesa-version";
	}

	public String getFesaInformation()
	{
		return "information";
	}

	public String getFesaInclude()
	{
		return "include";
	}

	public String getFesaIncludePath()
	{
		return "/equipment-model/include";
	}

	public String getFesaInheritedViewPath()
	{
		return "/equipment-model/include";
	}

	public String getFesaInheritedPath()
	{
		return "/equipment-model/relationship/inheritance";
	}

	public String getFesaCompositionPath()
	{
		return "/equipment-model/relationship/composition";
	}

	public String getFesaInheritance()
	{
		return "inheritance";
	}

	public String getFesaAssociation()
	{
		return "association";
	}

	public String getFesaComposition()
	{
		return "composition";
	}

	public String getDeployUnitClassElementRelativePath()
	{
		return "class";
	}

	public String getClassNameRelativePath()
	{
		return "class-name";
	}

	public String getClassMajorVersionRelativePath()
	{
		return "class-major-version";
	}

	public String getClassMinorVersionRelativePath()
	{
		return "class-minor-version";
	}

	public String getClassTinyVersionRelativePath()
	{
		return "class-tiny-version";
	}

	public String getFesaInstanceXpath()
	{
		return "/instantiation/classes";
	}

	public String getFesaInstance()
	{
		return "device-instance";
	}

	public String getFesaNameAttribute()
	{
		return "name";
	}

	public String getFesaValueAttribute()
	{
		return "value";
	}

	public String getFesaAtNameAttribute()
	{
		return "[@name='";
	}

	public String getInstantiationPrioAttribute()
	{
		return "priority";
	}

	public String getFesaIdAttribute()
	{
		return "id";
	}
}
