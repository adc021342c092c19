/* Stand-in for CDT, the C/C++ tooling of the Eclipse IDE (not rebuilt): only the members the FESA plug-in calls. */
package org.eclipse.cdt.managedbuilder.core;

public interface IToolChain
{
	String getId();

	String getName();
}
