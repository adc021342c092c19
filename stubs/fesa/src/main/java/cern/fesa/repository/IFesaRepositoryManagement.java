/* Stand-in for the FESA framework library (not served anywhere): only the members the FESA plug-in calls. */
package cern.fesa.repository;

import cern.fesa.model.FesaException;

import java.io.File;

import org.eclipse.core.resources.IProject;

/** The Subversion repository the projects are shared in, at repoBaseUrl/projectName. */
public interface IFesaRepositoryManagement
{
	/** Creates the project's folder in the repository. */
	void shareProjectIntoRepository(IProject project, String repoBaseUrl) throws FesaException;

	/** Moves the project's content into its repository folder. */
	void moveProjectInWorkspace(IProject project, String repoBaseUrl) throws FesaException;

	/** Checks the project out into the workspace folder of that name; true on success. */
	boolean checkoutWorkingCopy(String projectName, String repoBaseUrl) throws FesaException;

	/** Adds what is new in the project's working copy and commits it. */
	void commitChanges2SVN(IProject project, String repoBaseUrl, String message) throws FesaException;

	void update2HeadRevision(IProject project) throws FesaException;

	/** Sets svn:ignore of the folder: the file's parent is the folder, its name the property value. */
	void add2SVNIgnore(File ignore) throws FesaException;
}
