/* Stand-in for the FESA framework library (not served anywhere): only the members the FESA plug-in calls. */
package cern.fesa.model;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.xml.XMLConstants;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/** The XML schema of a kind of FESA document in one release. */
public class FesaXSDSchema
{
	private static final String XS = XMLConstants.W3C_XML_SCHEMA_NS_URI;
	private static final String CURRENT_NODE = "http://apache.org/xml/properties/dom/current-element-node";

	private final File file;
	private Schema schema;

	public FesaXSDSchema(final File file)
	{
		this.file = file;
	}

	public File getFile()
	{
		return file;
	}

	/** Validates the document: one error per problem, with the line and XPath of its element. */
	public List<FesaDocumentError> validate(final Document document) throws FesaException, IOException
	{
		final List<FesaDocumentError> errors = new ArrayList<FesaDocumentError>();
		final Validator validator = getSchema().newValidator();
		validator.setErrorHandler(new ErrorHandler()
		{
			@Override
			public void warning(final SAXParseException e)
			{
			}

			@Override
			public void error(final SAXParseException e) throws SAXException
			{
				final Node node = (Node) validator.getProperty(CURRENT_NODE);
				errors.add(new FesaDocumentError(e.getMessage(), DocumentUtils.getLineNumber(node),
						node == null ? null : DocumentUtils.getIndexedPath(node)));
			}

			@Override
			public void fatalError(final SAXParseException e) throws SAXException
			{
				error(e);
			}
		});
		try
		{
			validator.validate(new DOMSource(document));
		}
		catch (final SAXException e)
		{
			errors.add(new FesaDocumentError(e.getMessage()));
		}
		return errors;
	}

	private synchronized Schema getSchema() throws FesaException
	{
		if (schema == null)
		{
			try
			{
				schema = SchemaFactory.newDefaultInstance().newSchema(file);
			}
			catch (final SAXException e)
			{
				throw new FesaException(FesaException.FESA_CONFIGURATION_ERROR, new String[] { file + ": " + e.getMessage() });
			}
		}
		return schema;
	}

	/**
	 * The values an attribute may take when the schema constrains it with an xs:keyref: the values
	 * of the key it refers to in the attribute's document. Null when no keyref constrains it.
	 */
	public String[] getKeyRefPossibleValues(final Attr attribute) throws TransformerException, FesaException, IOException, SAXException
	{
		final Document xsd = DocumentUtils.parse(file);
		final Element owner = attribute.getOwnerElement();
		final NodeList keyrefs = xsd.getElementsByTagNameNS(XS, "keyref");
		for (int i = 0; i < keyrefs.getLength(); i++)
		{
			final Element keyref = (Element) keyrefs.item(i);
			final String selector = constraintPath(keyref, "selector");
			final String field = constraintPath(keyref, "field");
			if (!("@" + attribute.getName()).equals(field) || !lastStep(selector).equals(owner.getNodeName()))
				continue;
			final Element key = findKey(xsd, localName(keyref.getAttribute("refer")));
			if (key == null)
				return null;
			final Set<String> values = new LinkedHashSet<String>();
			final String declaring = ((Element) key.getParentNode()).getAttribute("name");
			final NodeList scopes = owner.getOwnerDocument().getElementsByTagName(declaring);
			try
			{
				final XPath xpath = XPathFactory.newDefaultInstance().newXPath();
				for (int s = 0; s < scopes.getLength(); s++)
				{
					final NodeList found = (NodeList) xpath.evaluate(constraintPath(key, "selector") + "/"
							+ constraintPath(key, "field"), scopes.item(s), XPathConstants.NODESET);
					for (int v = 0; v < found.getLength(); v++)
						values.add(found.item(v).getNodeValue());
				}
			}
			catch (final XPathExpressionException e)
			{
				throw new TransformerException(e);
			}
			return values.toArray(new String[values.size()]);
		}
		return null;
	}

	private static Element findKey(final Document xsd, final String name)
	{
		for (final String kind : new String[] { "key", "unique" })
		{
			final NodeList keys = xsd.getElementsByTagNameNS(XS, kind);
			for (int i = 0; i < keys.getLength(); i++)
				if (name.equals(((Element) keys.item(i)).getAttribute("name")))
					return (Element) keys.item(i);
		}
		return null;
	}

	private static String constraintPath(final Element constraint, final String part)
	{
		final NodeList list = constraint.getElementsByTagNameNS(XS, part);
		return list.getLength() == 0 ? "" : ((Element) list.item(0)).getAttribute("xpath");
	}

	private static String lastStep(final String path)
	{
		return path.substring(path.lastIndexOf('/') + 1);
	}

	private static String localName(final String qname)
	{
		return qname.substring(qname.indexOf(':') + 1);
	}
}
