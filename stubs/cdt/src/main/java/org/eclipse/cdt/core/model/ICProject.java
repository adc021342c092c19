/* Stand-in for CDT, the C/C++ tooling of the Eclipse IDE (not rebuilt): only the members the FESA plug-in calls. */
package org.eclipse.cdt.core.model;

import org.eclipse.core.runtime.IProgressMonitor;

public interface ICProject
{
	String getElementName();

	void save(IProgressMonitor monitor, boolean force) throws CModelException;
}
