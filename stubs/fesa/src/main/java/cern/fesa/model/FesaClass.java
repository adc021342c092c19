/* Stand-in for the FESA framework library (not served anywhere): only the members the FESA plug-in calls. */
package cern.fesa.model;

import cern.fesa.controllayer.FesaConfigurator;

import gsi.fesa.labcontrollayer.FesaLabConstants;

import java.io.IOException;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;

/** A FESA class design. */
public class FesaClass extends FesaModel
{
	private String name = "";

	@Override
	protected String getRootName()
	{
		return "equipment-model";
	}

	@Override
	protected String getVersionPath()
	{
		return FesaConfigurator.getInstance().getFesaVersion();
	}

	@Override
	protected String getSchemaFile()
	{
		return FesaConfigurator.DESIGN_SCHEMA;
	}

	public String getName()
	{
		return xmlContent == null ? name : getInformationValue(FesaConfigurator.getInstance().getClassNameRelativePath());
	}

	public void setName(final String name)
	{
		this.name = name;
		setInformationValue(FesaConfigurator.getInstance().getClassNameRelativePath(), name);
	}

	public int getMajorVersion()
	{
		return number(FesaConfigurator.getInstance().getClassMajorVersionRelativePath());
	}

	public int getMinorVersion()
	{
		return number(FesaConfigurator.getInstance().getClassMinorVersionRelativePath());
	}

	public int getTinyVersion()
	{
		return number(FesaConfigurator.getInstance().getClassTinyVersionRelativePath());
	}

	/** major.minor.tiny */
	public String getVersion()
	{
		return getMajorVersion() + "." + getMinorVersion() + "." + getTinyVersion();
	}

	public void setVersion(final int major, final int minor, final int tiny)
	{
		final FesaConfigurator c = FesaConfigurator.getInstance();
		setInformationValue(c.getClassMajorVersionRelativePath(), String.valueOf(major));
		setInformationValue(c.getClassMinorVersionRelativePath(), String.valueOf(minor));
		setInformationValue(c.getClassTinyVersionRelativePath(), String.valueOf(tiny));
	}

	private int number(final String element)
	{
		try
		{
			return Integer.parseInt(getInformationValue(element));
		}
		catch (final NumberFormatException e)
		{
			return 0;
		}
	}

	/** Whether the class is in the operational state, not in development. */
	public boolean isOperational()
	{
		return FesaLabConstants.FESA_STATE_OPERATIONAL.equals(getInformationValue("state"));
	}

	/** Whether other classes may inherit from this one. */
	public boolean isExtensible()
	{
		return Boolean.parseBoolean(getInformationValue("extensible"));
	}

	/** A copy of the design under another name and version, in development. */
	public FesaClass copy(final String newName, final int major, final int minor, final int tiny) throws FesaException, IOException,
			TransformerException
	{
		final Document copy = copyContent();
		final FesaClass fesaClass = new FesaClass();
		fesaClass.setFesaVersion(getFesaVersion());
		fesaClass.flushContent(copy);
		fesaClass.setName(newName);
		fesaClass.setVersion(major, minor, tiny);
		fesaClass.setInformationValue("state", FesaLabConstants.FESA_STATE_DEVELOPMENT);
		return fesaClass;
	}
}
