/* Stand-in for CDT, the C/C++ tooling of the Eclipse IDE (not rebuilt): only the members the FESA plug-in calls. */
package org.eclipse.cdt.make.core;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public interface IMakeTargetManager
{
	String[] getTargetBuilders(IProject project);

	IMakeTarget createTarget(IProject project, String name, String targetBuilderID) throws CoreException;

	void addTarget(IContainer container, IMakeTarget target) throws CoreException;

	IMakeTarget[] getTargets(IContainer container) throws CoreException;

	IMakeTarget findTarget(IContainer container, String name) throws CoreException;
}
