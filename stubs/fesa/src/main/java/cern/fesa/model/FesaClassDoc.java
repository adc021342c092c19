/* Stand-in for the FESA framework library (not served anywhere): only the members the FESA plug-in calls. */
package cern.fesa.model;

import cern.fesa.controllayer.FesaConfigurator;

/** The documentation of a FESA class. */
public class FesaClassDoc extends FesaModel
{
	@Override
	protected String getRootName()
	{
		return "class-documentation";
	}

	@Override
	protected String getVersionPath()
	{
		return FesaConfigurator.getInstance().getClassDocFesaVersionElement();
	}

	@Override
	protected String getSchemaFile()
	{
		return FesaConfigurator.CLASS_DOC_SCHEMA;
	}

	public String getDesignClassName()
	{
		return getInformationValue(FesaConfigurator.getInstance().getClassNameRelativePath());
	}

	public void setDesignClassName(final String name)
	{
		setInformationValue(FesaConfigurator.getInstance().getClassNameRelativePath(), name);
	}
}
