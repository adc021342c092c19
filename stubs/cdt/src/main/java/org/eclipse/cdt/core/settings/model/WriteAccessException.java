/* Stand-in for CDT, the C/C++ tooling of the Eclipse IDE (not rebuilt): only the members the FESA plug-in calls. */
package org.eclipse.cdt.core.settings.model;

public class WriteAccessException extends RuntimeException
{
	private static final long serialVersionUID = 1L;
}
