/* Stand-in for CDT, the C/C++ tooling of the Eclipse IDE (not rebuilt): only the members the FESA plug-in calls. */
package org.eclipse.cdt.core.index;

import org.eclipse.cdt.core.model.ICProject;

public interface IIndexManager
{
	boolean isProjectIndexed(ICProject project);

	boolean isIndexerIdle();

	void reindex(ICProject project);

	void setIndexerId(ICProject project, String indexerId);
}
