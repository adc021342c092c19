/* Stand-in for the FESA framework library (not served anywhere): only the members the FESA plug-in calls. */
package cern.fesa.model;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.function.Supplier;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/** DOM helpers: parsing with line numbers, XPath look-ups and the paths of nodes. */
public class DocumentUtils
{
	private static final String LINE = "fesa.line";

	public static Document newDocument() throws ParserConfigurationException
	{
		return builderFactory().newDocumentBuilder().newDocument();
	}

	public static Document parse(final File file) throws SAXException, IOException
	{
		final byte[] content = Files.readAllBytes(file.toPath());
		return parse(() -> new InputSource(new ByteArrayInputStream(content)), file.toURI().toString());
	}

	public static Document parse(final String content, final String systemId) throws SAXException, IOException
	{
		return parse(() -> new InputSource(new StringReader(content)), systemId);
	}

	/** Parses the content twice: into a DOM, then for the line of each element. */
	private static Document parse(final Supplier<InputSource> content, final String systemId) throws SAXException, IOException
	{
		final InputSource source = content.get();
		source.setSystemId(systemId);
		final Document document = build(source);
		final InputSource again = content.get();
		again.setSystemId(systemId);
		markLines(document, again);
		return document;
	}

	private static Document build(final InputSource source) throws SAXException, IOException
	{
		try
		{
			final DocumentBuilder builder = builderFactory().newDocumentBuilder();
			builder.setErrorHandler(new DefaultHandler()
			{
				@Override
				public void error(final org.xml.sax.SAXParseException e) throws SAXException
				{
					throw e;
				}
			});
			return builder.parse(source);
		}
		catch (final ParserConfigurationException e)
		{
			throw new SAXException(e);
		}
	}

	private static DocumentBuilderFactory builderFactory()
	{
		final DocumentBuilderFactory factory = DocumentBuilderFactory.newDefaultInstance();
		factory.setNamespaceAware(true);
		factory.setExpandEntityReferences(false);
		// Nodes are built at once, not on first access: the plug-in reads a document from a job and
		// from the UI thread at the same time.
		factory.setAttribute("http://apache.org/xml/features/dom/defer-node-expansion", Boolean.FALSE);
		return factory;
	}

	/** Keeps on each element the line its start tag ends on: elements come in document order both ways. */
	private static void markLines(final Document document, final InputSource source) throws SAXException, IOException
	{
		final List<Integer> lines = new ArrayList<Integer>();
		try
		{
			final SAXParserFactory factory = SAXParserFactory.newDefaultInstance();
			factory.setNamespaceAware(true);
			factory.newSAXParser().parse(source, new DefaultHandler()
			{
				private Locator locator;

				@Override
				public void setDocumentLocator(final Locator aLocator)
				{
					locator = aLocator;
				}

				@Override
				public void startElement(final String uri, final String localName, final String qName, final Attributes attributes)
				{
					lines.add(Integer.valueOf(locator == null ? 0 : locator.getLineNumber()));
				}
			});
		}
		catch (final ParserConfigurationException e)
		{
			throw new SAXException(e);
		}
		final NodeList elements = document.getElementsByTagName("*");
		for (int i = 0; i < elements.getLength() && i < lines.size(); i++)
			elements.item(i).setUserData(LINE, lines.get(i), null);
	}

	/** The line of the node's element in the text it was parsed from, 0 when unknown. */
	public static int getLineNumber(final Node node)
	{
		Node element = node instanceof Attr ? ((Attr) node).getOwnerElement() : node;
		while (element != null && element.getUserData(LINE) == null)
			element = element.getParentNode();
		return element == null ? 0 : ((Integer) element.getUserData(LINE)).intValue();
	}

	/** First element the XPath selects from the context; NoSuchElementException when none. */
	public static Element getXPathElement(final Element context, final String xpath) throws XPathExpressionException
	{
		final NodeList list = getXPathNodeList(context, xpath);
		for (int i = 0; i < list.getLength(); i++)
			if (list.item(i) instanceof Element)
				return (Element) list.item(i);
		throw new NoSuchElementException(xpath);
	}

	/** Nodes the XPath selects from the context; NoSuchElementException when none. */
	public static NodeList getXPathNodeList(final Element context, final String xpath) throws XPathExpressionException
	{
		final NodeList list = (NodeList) XPathFactory.newDefaultInstance().newXPath().evaluate(xpath, context, XPathConstants.NODESET);
		if (list.getLength() == 0)
			throw new NoSuchElementException(xpath);
		return list;
	}

	/** Text of the first child element of that name, "" when there is none. */
	public static String getElementValue(final Node parent, final String childName)
	{
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling())
			if (child instanceof Element && childName.equals(child.getNodeName()))
				return child.getTextContent().trim();
		return "";
	}

	/** Sets the text of the first child element of that name, creating it when missing. */
	public static void setElementValue(final Element parent, final String childName, final String value)
	{
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling())
			if (child instanceof Element && childName.equals(child.getNodeName()))
			{
				child.setTextContent(value);
				return;
			}
		parent.appendChild(parent.getOwnerDocument().createElement(childName)).setTextContent(value);
	}

	/** Absolute path of element names, e.g. /equipment-model/information/class-name (attributes end in /@name). */
	public static String getPath(final Node node)
	{
		if (node instanceof Attr)
			return getPath(((Attr) node).getOwnerElement()) + "/@" + node.getNodeName();
		final StringBuilder path = new StringBuilder();
		for (Node n = node; n instanceof Element; n = n.getParentNode())
			path.insert(0, "/" + n.getNodeName());
		return path.toString();
	}

	/** Absolute path that selects this very element, with the position among its namesakes. */
	public static String getIndexedPath(final Node node)
	{
		final StringBuilder path = new StringBuilder();
		for (Node n = node instanceof Attr ? ((Attr) node).getOwnerElement() : node; n instanceof Element; n = n.getParentNode())
		{
			int index = 1;
			for (Node s = n.getPreviousSibling(); s != null; s = s.getPreviousSibling())
				if (s instanceof Element && s.getNodeName().equals(n.getNodeName()))
					index++;
			path.insert(0, "/" + n.getNodeName() + "[" + index + "]");
		}
		return path.toString();
	}

	/** Absolute path whose steps carry the elements' attributes as predicates. */
	public static String getPathElementsAndAttributes(final Node node)
	{
		final StringBuilder path = new StringBuilder();
		for (Node n = node instanceof Attr ? ((Attr) node).getOwnerElement() : node; n instanceof Element; n = n.getParentNode())
		{
			final StringBuilder step = new StringBuilder("/" + n.getNodeName());
			final NamedNodeMap attributes = n.getAttributes();
			for (int i = 0; i < attributes.getLength(); i++)
			{
				final Node a = attributes.item(i);
				if (!a.getNodeName().startsWith("xmlns") && !a.getNodeName().contains(":") && !a.getNodeValue().contains("'"))
					step.append("[@").append(a.getNodeName()).append("='").append(a.getNodeValue()).append("']");
			}
			path.insert(0, step);
		}
		return path.toString();
	}
}
