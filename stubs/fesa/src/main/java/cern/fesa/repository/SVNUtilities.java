/* Stand-in for the FESA framework library (not served anywhere): only the members the FESA plug-in calls. */
package cern.fesa.repository;

import cern.fesa.controllayer.FesaConfigurator;
import cern.fesa.controllayer.FesaLabConfigurator;
import cern.fesa.model.FesaException;

import java.io.File;

import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.internal.io.fs.FSRepositoryFactory;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;
import org.tmatesoft.svn.core.wc.SVNWCUtil;

/** The lab's Subversion repositories. */
public class SVNUtilities
{
	static
	{
		FSRepositoryFactory.setup();
	}

	/** Creates the lab's local (file:) repositories that do not exist yet. */
	public static void createRepositoryLocations() throws FesaException
	{
		final FesaLabConfigurator lab = FesaConfigurator.getInstance().getLabConfigurator();
		for (final String url : new String[] { lab.getSVNrepoClass(), lab.getSVNrepoDeployUnit() })
		{
			try
			{
				final SVNURL svnUrl = SVNURL.parseURIEncoded(url);
				if ("file".equals(svnUrl.getProtocol()))
				{
					final File directory = new File(svnUrl.getPath());
					if (!new File(directory, "format").exists())
						SVNRepositoryFactory.createLocalRepository(directory, true, false);
				}
			}
			catch (final SVNException e)
			{
				throw new FesaException(FesaException.FESA_REPOSITORY_ERROR, new String[] { url, e.getMessage() });
			}
		}
	}

	/** Whether the URL exists in its repository. */
	public static boolean checkProjectInRepository(final String url, final String login, final String password) throws FesaException
	{
		try
		{
			final SVNRepository repository = SVNRepositoryFactory.create(SVNURL.parseURIEncoded(url));
			repository.setAuthenticationManager(SVNWCUtil.createDefaultAuthenticationManager(login, password.toCharArray()));
			try
			{
				return repository.checkPath("", -1) != SVNNodeKind.NONE;
			}
			finally
			{
				repository.closeSession();
			}
		}
		catch (final SVNException e)
		{
			throw new FesaException(FesaException.FESA_REPOSITORY_ERROR, new String[] { url, e.getMessage() });
		}
	}
}
