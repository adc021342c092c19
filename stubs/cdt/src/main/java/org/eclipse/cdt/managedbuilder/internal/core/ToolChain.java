/* Stand-in for CDT, the C/C++ tooling of the Eclipse IDE (not rebuilt): only the members the FESA plug-in calls. */
package org.eclipse.cdt.managedbuilder.internal.core;

import org.eclipse.cdt.managedbuilder.core.IBuilder;
import org.eclipse.cdt.managedbuilder.core.IToolChain;

public class ToolChain implements IToolChain
{
	private final String id;
	private final String name;
	private final String builderName;

	public ToolChain(final String id, final String name, final String builderName)
	{
		this.id = id;
		this.name = name;
		this.builderName = builderName;
	}

	@Override
	public String getId()
	{
		return id;
	}

	@Override
	public String getName()
	{
		return name;
	}

	/** A new builder of this toolchain, managed build on. */
	public IBuilder getBuilder()
	{
		return new IBuilder()
		{
			private boolean managed = true;

			@Override
			public String getName()
			{
				return builderName;
			}

			@Override
			public boolean isManagedBuildOn()
			{
				return managed;
			}

			@Override
			public void setManagedBuildOn(final boolean on)
			{
				managed = on;
			}
		};
	}
}
