/* Stand-in for CDT, the C/C++ tooling of the Eclipse IDE (not rebuilt): only the members the FESA plug-in calls. */
package org.eclipse.cdt.make.core;

import org.eclipse.core.runtime.CoreException;

public interface IMakeTarget
{
	String BUILD_TARGET = "org.eclipse.cdt.make.core.buildTarget";

	String getName();

	void setUseDefaultBuildCmd(boolean useDefault) throws CoreException;

	void setBuildAttribute(String name, String value) throws CoreException;

	void setBuildArguments(String arguments) throws CoreException;
}
