/* Stand-in for the FESA framework library (not served anywhere): only the members the FESA plug-in calls. */
package cern.fesa.model;

import org.w3c.dom.Element;

public class HeaderFactory
{
	private static final HeaderFactory INSTANCE = new HeaderFactory();

	public static HeaderFactory getInstance()
	{
		return INSTANCE;
	}

	/** The header of the class a relationship refers to. */
	public Header newClassHeader(final Element relationship) throws FesaException
	{
		if (relationship == null)
			throw new FesaException(FesaException.XML_PARSING_ERROR, new String[] { "no relationship element" });
		return new Header(relationship);
	}
}
