/* Stand-in for CDT, the C/C++ tooling of the Eclipse IDE (not rebuilt): only the members the FESA plug-in calls. */
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.core.runtime.CoreException;

public interface IBuilder
{
	String getName();

	boolean isManagedBuildOn();

	void setManagedBuildOn(boolean on) throws CoreException;
}
