/* Stand-in for the FESA framework library (not served anywhere): only the members the FESA plug-in calls. */
package cern.fesa.model;

import cern.fesa.controllayer.FesaConfigurator;

import org.w3c.dom.Element;

/** Name and version of the class an element (a relationship, a deploy-unit class) refers to. */
public class Header
{
	private final String name;
	private final String version;

	public Header(final Element element)
	{
		final FesaConfigurator c = FesaConfigurator.getInstance();
		name = DocumentUtils.getElementValue(element, c.getClassNameRelativePath());
		version = number(element, c.getClassMajorVersionRelativePath()) + "." + number(element, c.getClassMinorVersionRelativePath())
				+ "." + number(element, c.getClassTinyVersionRelativePath());
	}

	private static String number(final Element element, final String child)
	{
		final String value = DocumentUtils.getElementValue(element, child);
		return value.isEmpty() ? "0" : value;
	}

	public String getName()
	{
		return name;
	}

	public String getVersion()
	{
		return version;
	}
}
