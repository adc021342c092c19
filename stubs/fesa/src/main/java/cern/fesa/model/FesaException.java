/* Stand-in for the FESA framework library (not served anywhere): only the members the FESA plug-in calls. */
package cern.fesa.model;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * A FESA error, known by its code. The message is the code's text in the bundle set by
 * {@link #setBundle(ResourceBundle)}, with the parameters filled in; a code the bundle lacks is
 * taken as the message itself.
 */
public class FesaException extends Exception
{
	private static final long serialVersionUID = 1L;

	public static final String FESA_UNEXPECTED_ERROR = "FESA_1000";
	public static final String FESA_INVALID_CLASS_FOLDER = "FESA_1001";
	public static final String FESA_DOCUMENT_CONTAIN_ERRORS = "FESA_1002";
	public static final String FESA_CONFIGURATION_ERROR = "FESA_1003";
	public static final String XML_PARSING_ERROR = "FESA_1004";
	public static final String FESA_UNKNOWN_VERSION = "FESA_1005";
	public static final String FESA_FILE_NOT_FOUND = "FESA_1006";
	public static final String FESA_UNKNOWN_PARAMETER = "FESA_1007";
	public static final String FESA_COMMAND_FAILED = "FESA_1008";
	public static final String FESA_REPOSITORY_ERROR = "FESA_1009";
	public static final String FESA_WRONG_DOCUMENT = "FESA_1010";

	private static ResourceBundle bundle;

	private final String errorCode;
	private final String[] parameters;

	public FesaException()
	{
		this(FESA_UNEXPECTED_ERROR);
	}

	public FesaException(final String errorCode)
	{
		this(errorCode, new String[0]);
	}

	public FesaException(final String errorCode, final String[] parameters)
	{
		super(errorCode);
		this.errorCode = errorCode;
		this.parameters = parameters == null ? new String[0] : parameters.clone();
	}

	public static void setBundle(final ResourceBundle messages)
	{
		bundle = messages;
	}

	public String getErrorCode()
	{
		return errorCode;
	}

	@Override
	public String getMessage()
	{
		String text = errorCode;
		if (bundle != null && errorCode != null)
		{
			try
			{
				text = bundle.getString(errorCode);
			}
			catch (final MissingResourceException e)
			{
				text = errorCode;
			}
		}
		if (text == null || text.isEmpty())
			text = "Unexpected FESA error";
		// Without parameters the placeholders are dropped and the text is not a MessageFormat pattern.
		return parameters.length == 0 ? text.replaceAll(" ?\\{\\d+\\}", "").replace("''", "'")
				: MessageFormat.format(text, (Object[]) parameters);
	}
}
