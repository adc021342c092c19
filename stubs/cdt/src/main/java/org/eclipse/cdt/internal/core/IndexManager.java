/* Stand-in for CDT, the C/C++ tooling of the Eclipse IDE (not rebuilt): only the members the FESA plug-in calls. */
package org.eclipse.cdt.internal.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.index.IIndexManager;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.internal.core.pdom.indexer.IndexerPreferences;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

/** Keeps the indexer of each project in its indexer preferences; a re-index is only recorded. */
public class IndexManager implements IIndexManager
{
	public static final String NULL_INDEXER = "org.eclipse.cdt.core.nullindexer";
	public static final String FAST_INDEXER = "org.eclipse.cdt.core.fastIndexer";

	private final List<String> reindexed = new ArrayList<String>();

	@Override
	public boolean isProjectIndexed(final ICProject cProject)
	{
		final IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(cProject.getElementName());
		try
		{
			return project.isAccessible() && project.hasNature(CCorePlugin.C_NATURE_ID)
					&& !NULL_INDEXER.equals(IndexerPreferences.get(project, IndexerPreferences.KEY_INDEXER_ID, FAST_INDEXER));
		}
		catch (final CoreException e)
		{
			return false;
		}
	}

	/** Re-indexing is recorded at once, so the indexer is never busy. */
	@Override
	public boolean isIndexerIdle()
	{
		return true;
	}

	@Override
	public synchronized void reindex(final ICProject cProject)
	{
		reindexed.add(cProject.getElementName());
	}

	@Override
	public void setIndexerId(final ICProject cProject, final String indexerId)
	{
		IndexerPreferences.set(ResourcesPlugin.getWorkspace().getRoot().getProject(cProject.getElementName()),
				IndexerPreferences.KEY_INDEXER_ID, indexerId);
	}

	/** Names of the projects re-indexed so far, in order. */
	public synchronized List<String> getReindexed()
	{
		return new ArrayList<String>(reindexed);
	}
}
