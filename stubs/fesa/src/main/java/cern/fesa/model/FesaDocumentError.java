/* Stand-in for the FESA framework library (not served anywhere): only the members the FESA plug-in calls. */
package cern.fesa.model;

/** One problem of a document: its message, its line (0 when unknown) and the XPath of its element. */
public class FesaDocumentError
{
	private final String message;
	private final int lineNumber;
	private final String xpath;

	public FesaDocumentError(final String message)
	{
		this(message, 0, null);
	}

	public FesaDocumentError(final String message, final int lineNumber, final String xpath)
	{
		this.message = message;
		this.lineNumber = lineNumber;
		this.xpath = xpath;
	}

	public String getMessage()
	{
		return message;
	}

	public int getLineNumber()
	{
		return lineNumber;
	}

	public String getXpath()
	{
		return xpath;
	}

	@Override
	public String toString()
	{
		return (lineNumber > 0 ? "line " + lineNumber + ": " : "") + message;
	}
}
