/* Stand-in for the FESA framework library (not served anywhere): only the members the FESA plug-in calls. */
package cern.fesa.model;

import java.io.File;

/** A class design a new class starts from: a file of a release's templates folder. */
public class FesaClassTemplate
{
	private final File file;

	public FesaClassTemplate(final File file)
	{
		this.file = file;
	}

	public String getPath()
	{
		return file.getParent();
	}

	public String getFileName()
	{
		return file.getName();
	}

	public File getFile()
	{
		return file;
	}

	/** The template's name: its file name without extension. */
	@Override
	public String toString()
	{
		final String name = file.getName();
		final int dot = name.indexOf('.');
		return dot < 0 ? name : name.substring(0, dot);
	}
}
