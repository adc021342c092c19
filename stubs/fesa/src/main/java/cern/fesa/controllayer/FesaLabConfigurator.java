/* Stand-in for the FESA framework library (not served anywhere): only the members the FESA plug-in calls. */
package cern.fesa.controllayer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * The lab's site settings, read from fesa-lab.properties: ${fesa.home} stands for the FESA
 * installation on this machine and ${user.home} for the user's home folder.
 */
public class FesaLabConfigurator
{
	public static final String SETTINGS = "fesa-lab.properties";

	private final Properties settings = new Properties();
	private String cpu;
	private String[] fesaResources;

	public FesaLabConfigurator()
	{
		try (InputStream in = FesaLabConfigurator.class.getClassLoader().getResourceAsStream(SETTINGS))
		{
			settings.load(in);
		}
		catch (final IOException | NullPointerException e)
		{
			throw new IllegalStateException("Cannot read the lab settings " + SETTINGS, e);
		}
		fesaResources = getList("fesaResources").toArray(new String[0]);
		cpu = getCpus()[0];
	}

	/**
	 * The FESA installation: the system property fesa.home, else the folder fesa of the Eclipse
	 * installation.
	 */
	public static String getFesaHome()
	{
		final String home = System.getProperty("fesa.home");
		if (home != null)
			return home;
		final String install = System.getProperty("osgi.install.area");
		if (install != null)
		{
			try
			{
				return new File(new File(URI.create(install.replace(" ", "%20"))), "fesa").getPath();
			}
			catch (final IllegalArgumentException e)
			{
				return new File(install.replaceFirst("^file:", ""), "fesa").getPath();
			}
		}
		return new File(System.getProperty("user.dir"), "fesa").getPath();
	}

	/** A setting with ${fesa.home} and ${user.home} filled in, "" when absent. */
	public String get(final String key)
	{
		return settings.getProperty(key, "").trim().replace("${fesa.home}", getFesaHome())
				.replace("${user.home}", System.getProperty("user.home"));
	}

	private List<String> getList(final String key)
	{
		final List<String> list = new ArrayList<String>();
		for (final String s : get(key).split(","))
			list.add(s.trim());
		return list;
	}

	public String[] getCpus()
	{
		return getList("cpus").toArray(new String[0]);
	}

	public String getCpu()
	{
		return cpu;
	}

	public void setCpu(final String cpu)
	{
		this.cpu = cpu;
	}

	/** The accelerators; the first is "" when the lab has none. */
	public String[] getAccs()
	{
		return getList("accs").toArray(new String[0]);
	}

	public String[] getFesaResources()
	{
		return fesaResources.clone();
	}

	public void setFesaResources(final String[] resources)
	{
		fesaResources = resources.clone();
	}

	public String getCdtToolchain()
	{
		return get("cdtToolchain");
	}

	public String getSVNrepoClass()
	{
		return get("svnRepoClass");
	}

	public String getSVNrepoDeployUnit()
	{
		return get("svnRepoDeployUnit");
	}

	public List<String> getSVNignoreDirectories()
	{
		return getList("svnIgnoreDirectories");
	}

	public String getJavawsPath()
	{
		return get("javawsPath");
	}

	/** Null when the lab has no navigator. */
	public String getNavigatorPath()
	{
		final String path = get("navigatorPath");
		return path.isEmpty() ? null : path;
	}

	public String getVideoHostURL()
	{
		return get("videoHostURL");
	}

	/** The page of a help video, relative to the video host. */
	public String getVideo(final String key)
	{
		return get("video." + key);
	}

	/** Null when the lab has no welcome page. */
	public String getWelcomePageURL()
	{
		final String url = get("welcomePageURL");
		return url.isEmpty() ? null : url;
	}

	/** Folder of the delivered inherited and composed views, a template of the delivery parameters. */
	public String getInheritanceViewsDirectory()
	{
		return get("inheritanceViewsDirectory");
	}

	/** Root of the delivery area, by CPU, class and version. */
	public String getDeliveryDirectory()
	{
		return get("deliveryDirectory");
	}

	public List<String> getHiddenAttributes()
	{
		return getList("hiddenAttributes");
	}

	public List<String> getNotRemoveElement()
	{
		return getList("notRemoveElement");
	}

	public String[] getMakeTargets()
	{
		return getList("makeTargets").toArray(new String[0]);
	}

	@Override
	public String toString()
	{
		return "cpus " + Arrays.toString(getCpus()) + ", resources " + Arrays.toString(fesaResources);
	}
}
