/* Stand-in for the FESA framework library (not served anywhere): only the members the FESA plug-in calls. */
package cern.fesa.repository;

import cern.fesa.controllayer.FesaRepositoryConfigurator;
import cern.fesa.model.FesaException;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.tmatesoft.svn.core.SVNDepth;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNProperty;
import org.tmatesoft.svn.core.SVNPropertyValue;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.internal.io.fs.FSRepositoryFactory;
import org.tmatesoft.svn.core.wc.SVNClientManager;
import org.tmatesoft.svn.core.wc.SVNRevision;
import org.tmatesoft.svn.core.wc.SVNWCUtil;

/** Sharing, checking out, committing and updating projects with SVNKit. */
public class SVNRepositoryManagement implements IFesaRepositoryManagement
{
	static
	{
		FSRepositoryFactory.setup();
	}

	private final FesaRepositoryConfigurator configurator;

	public SVNRepositoryManagement(final FesaRepositoryConfigurator configurator)
	{
		this.configurator = configurator;
	}

	private SVNClientManager client()
	{
		return SVNClientManager.newInstance(SVNWCUtil.createDefaultOptions(true),
				SVNWCUtil.createDefaultAuthenticationManager(configurator.getLogin(), configurator.getPassword().toCharArray()));
	}

	private static SVNURL url(final String base, final String name) throws SVNException
	{
		return SVNURL.parseURIEncoded(base).appendPath(name, false);
	}

	/** Work of a client, on a repository or working-copy location. */
	private interface Work
	{
		void run(SVNClientManager client) throws SVNException;
	}

	/** Runs the work with a new client; its failure is a FesaException naming the location. */
	private void run(final String location, final Work work) throws FesaException
	{
		final SVNClientManager client = client();
		try
		{
			work.run(client);
		}
		catch (final SVNException e)
		{
			throw new FesaException(FesaException.FESA_REPOSITORY_ERROR, new String[] { location, e.getMessage() });
		}
		finally
		{
			client.dispose();
		}
	}

	@Override
	public void shareProjectIntoRepository(final IProject project, final String repoBaseUrl) throws FesaException
	{
		run(repoBaseUrl + "/" + project.getName(), client -> client.getCommitClient().doMkDir(
				new SVNURL[] { url(repoBaseUrl, project.getName()) }, "Share " + project.getName(), null, true));
	}

	@Override
	public void moveProjectInWorkspace(final IProject project, final String repoBaseUrl) throws FesaException
	{
		run(repoBaseUrl + "/" + project.getName(), client -> client.getCommitClient().doImport(project.getLocation().toFile(),
				url(repoBaseUrl, project.getName()), "Import " + project.getName(), null, false, true, SVNDepth.INFINITY));
	}

	@Override
	public boolean checkoutWorkingCopy(final String projectName, final String repoBaseUrl) throws FesaException
	{
		final File target = new File(ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile(), projectName);
		run(repoBaseUrl + "/" + projectName, client -> client.getUpdateClient().doCheckout(url(repoBaseUrl, projectName), target,
				SVNRevision.HEAD, SVNRevision.HEAD, SVNDepth.INFINITY, false));
		return true;
	}

	@Override
	public void commitChanges2SVN(final IProject project, final String repoBaseUrl, final String message) throws FesaException
	{
		final File directory = project.getLocation().toFile();
		run(directory.getPath(), client -> {
			client.getWCClient().doAdd(directory, true, false, false, SVNDepth.INFINITY, false, false);
			client.getCommitClient().doCommit(new File[] { directory }, false, message, null, null, false, false, SVNDepth.INFINITY);
		});
	}

	@Override
	public void update2HeadRevision(final IProject project) throws FesaException
	{
		run(project.getName(), client -> client.getUpdateClient().doUpdate(project.getLocation().toFile(), SVNRevision.HEAD,
				SVNDepth.INFINITY, false, false));
	}

	@Override
	public void add2SVNIgnore(final File ignore) throws FesaException
	{
		run(ignore.getParent(), client -> client.getWCClient().doSetProperty(ignore.getParentFile(), SVNProperty.IGNORE,
				SVNPropertyValue.create(ignore.getName()), false, SVNDepth.EMPTY, null, null));
	}
}
