/* Stand-in for CDT, the C/C++ tooling of the Eclipse IDE (not rebuilt): only the members the FESA plug-in calls. */
package org.eclipse.cdt.core.model;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;

public class CModelException extends CoreException
{
	private static final long serialVersionUID = 1L;

	public CModelException(final IStatus status)
	{
		super(status);
	}
}
