/* Stand-in for the FESA framework library (not served anywhere): only the members the FESA plug-in calls. */
package cern.fesa.model;

import cern.fesa.controllayer.FesaConfigurator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * A FESA document: its DOM, its FESA release and the schema of that release. Loading a DOM
 * validates it; the values of the document are read from and written to the DOM itself.
 */
public abstract class FesaModel
{
	protected Document xmlContent;
	private FesaXSDSchema schema;
	private String fesaVersion = "";

	/** Name of the root element of this kind of document. */
	protected abstract String getRootName();

	/** XPath of the element holding the FESA release. */
	protected abstract String getVersionPath();

	/** File name of this kind's schema in a release folder. */
	protected abstract String getSchemaFile();

	public Document getXmlContent()
	{
		return xmlContent;
	}

	/**
	 * Loads the document and validates it. A document of another kind than the one loaded before
	 * is refused with a FesaRollBackException that carries this model, still holding the last one.
	 */
	public List<FesaDocumentError> setXmlContent(final Document document) throws FesaException, IOException, TransformerException,
			SAXNotRecognizedException, SAXNotSupportedException
	{
		if (document == null || document.getDocumentElement() == null)
			throw new FesaException(FesaException.XML_PARSING_ERROR, new String[] { "no root element" });
		if (xmlContent != null && !getRootName().equals(document.getDocumentElement().getNodeName()))
			throw new FesaRollBackException(FesaException.FESA_WRONG_DOCUMENT, new String[] { getRootName() }, this);
		xmlContent = document;
		final Node version = getVersionNode(document);
		fesaVersion = version == null ? "" : version.getTextContent().trim();
		schema = null;
		return validate(FesaConfigurator.getInstance().getValidationLevel());
	}

	/**
	 * Validates the document against the schema of its release: one error per problem. The schema
	 * only gives errors, so every level reports the same.
	 */
	public List<FesaDocumentError> validate(final int level) throws TransformerException, IOException, SAXNotRecognizedException,
			SAXNotSupportedException, FesaException
	{
		final List<FesaDocumentError> errors = new ArrayList<FesaDocumentError>();
		if (xmlContent == null)
		{
			errors.add(new FesaDocumentError(new FesaException(FesaException.XML_PARSING_ERROR, new String[] { "no document" }).getMessage()));
			return errors;
		}
		if (!getRootName().equals(xmlContent.getDocumentElement().getNodeName()))
		{
			errors.add(new FesaDocumentError(new FesaException(FesaException.FESA_WRONG_DOCUMENT, new String[] { getRootName() }).getMessage(),
					DocumentUtils.getLineNumber(xmlContent.getDocumentElement()), DocumentUtils.getIndexedPath(xmlContent.getDocumentElement())));
			return errors;
		}
		final FesaXSDSchema xsd = getSchema();
		if (xsd == null)
		{
			final Node version = getVersionNode(xmlContent);
			final Node at = version == null ? xmlContent.getDocumentElement() : version;
			errors.add(new FesaDocumentError(new FesaException(FesaException.FESA_UNKNOWN_VERSION, new String[] { fesaVersion }).getMessage(),
					DocumentUtils.getLineNumber(at), DocumentUtils.getIndexedPath(at)));
			return errors;
		}
		errors.addAll(xsd.validate(xmlContent));
		return errors;
	}

	/**
	 * Takes the document as this model's without validating it. A model that has a release writes
	 * it into the document, with the location of that release's schema; one that has none yet
	 * takes the document's.
	 */
	public void flushContent(final Document document) throws TransformerException, FesaException
	{
		xmlContent = document;
		if (document == null || document.getDocumentElement() == null)
			return;
		final Node version = getVersionNode(document);
		if (version != null && fesaVersion.isEmpty())
			fesaVersion = version.getTextContent().trim();
		else if (version != null)
			version.setTextContent(fesaVersion);
		final FesaXSDSchema xsd = getSchema();
		if (xsd != null)
			document.getDocumentElement().setAttributeNS(XMLConstants.W3C_XML_SCHEMA_INSTANCE_NS_URI, "xsi:noNamespaceSchemaLocation",
					xsd.getFile().toURI().toString());
	}

	private Node getVersionNode(final Document document) throws TransformerException
	{
		try
		{
			return (Node) XPathFactory.newDefaultInstance().newXPath().evaluate(getVersionPath(), document, XPathConstants.NODE);
		}
		catch (final XPathExpressionException e)
		{
			throw new TransformerException(e);
		}
	}

	/** The schema of the document's release, null when the release is unknown. */
	public FesaXSDSchema getSchema()
	{
		if (schema == null)
			schema = FesaConfigurator.getInstance().getSchema(getSchemaFile(), fesaVersion);
		return schema;
	}

	/** Null makes the schema be found again from the release. */
	public void setSchema(final FesaXSDSchema schema)
	{
		this.schema = schema;
	}

	public String getFesaVersion()
	{
		return fesaVersion;
	}

	public void setFesaVersion(final String fesaVersion)
	{
		this.fesaVersion = fesaVersion == null ? "" : fesaVersion;
	}

	/** The information element of the document, null when there is none. */
	protected Element getInformation()
	{
		if (xmlContent == null || xmlContent.getDocumentElement() == null)
			return null;
		for (Node n = xmlContent.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && FesaConfigurator.getInstance().getFesaInformation().equals(n.getNodeName()))
				return (Element) n;
		return null;
	}

	protected String getInformationValue(final String name)
	{
		final Element information = getInformation();
		return information == null ? "" : DocumentUtils.getElementValue(information, name);
	}

	protected void setInformationValue(final String name, final String value)
	{
		final Element information = getInformation();
		if (information != null)
			DocumentUtils.setElementValue(information, name, value);
	}

	/** A copy of the document, for a renamed copy of the model. */
	protected Document copyContent() throws FesaException
	{
		try
		{
			final Document copy = DocumentUtils.newDocument();
			copy.appendChild(copy.importNode(xmlContent.getDocumentElement(), true));
			return copy;
		}
		catch (final javax.xml.parsers.ParserConfigurationException e)
		{
			throw new FesaException(FesaException.FESA_CONFIGURATION_ERROR, new String[] { e.getMessage() });
		}
	}
}
