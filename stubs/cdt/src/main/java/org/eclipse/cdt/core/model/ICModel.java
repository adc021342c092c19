/* Stand-in for CDT, the C/C++ tooling of the Eclipse IDE (not rebuilt): only the members the FESA plug-in calls. */
package org.eclipse.cdt.core.model;

public interface ICModel
{
	ICProject getCProject(String name);
}
