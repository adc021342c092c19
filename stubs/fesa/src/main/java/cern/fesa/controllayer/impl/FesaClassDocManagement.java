/* Stand-in for the FESA framework library (not served anywhere): only the members the FESA plug-in calls. */
package cern.fesa.controllayer.impl;

import cern.fesa.controllayer.FesaConfigurator;
import cern.fesa.controllayer.IFesaClassDocManagement;
import cern.fesa.model.FesaClassDoc;
import cern.fesa.model.FesaException;

import java.io.File;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** Class documentation: a document per class, and its HTML page. */
public class FesaClassDocManagement extends Management implements IFesaClassDocManagement
{
	public FesaClassDocManagement(final FesaConfigurator configurator)
	{
		super(configurator);
	}

	/** An empty documentation of the release: information, then an empty description. */
	@Override
	public FesaClassDoc createClassDoc(final String fesaVersion) throws FesaException
	{
		final Document document = newDocument("class-documentation", fesaVersion);
		final Element information = (Element) document.getDocumentElement().getFirstChild();
		information.insertBefore(document.createElement(configurator.getClassNameRelativePath()), information.getFirstChild());
		document.getDocumentElement().appendChild(document.createElement("description"));
		final FesaClassDoc classDoc = new FesaClassDoc();
		adopt(classDoc, fesaVersion, document);
		return classDoc;
	}

	/** Writes <class>.html: a heading per section of the documentation, its text below. */
	@Override
	public void generateHtmlCode(final FesaClassDoc classDoc, final File docDirectory) throws FesaException
	{
		final String name = classDoc.getDesignClassName();
		final StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>" + escape(name)
				+ "</title></head>\n<body>\n<h1>" + escape(name) + "</h1>\n<p>FESA " + escape(classDoc.getFesaVersion()) + "</p>\n");
		for (Node n = classDoc.getXmlContent().getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && !n.getNodeName().equals("information"))
				section((Element) n, 2, html);
		html.append("</body></html>\n");
		write(html.toString(), new File(docDirectory, name + ".html"));
	}

	private static void section(final Element element, final int level, final StringBuilder html)
	{
		final String title = element.hasAttribute("name") ? element.getAttribute("name") : element.getNodeName();
		html.append("<h").append(Math.min(level, 6)).append('>').append(escape(title)).append("</h").append(Math.min(level, 6)).append(">\n");
		final StringBuilder text = new StringBuilder();
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				section((Element) n, level + 1, html);
			else if (n.getNodeType() == Node.TEXT_NODE)
				text.append(n.getNodeValue());
		if (!text.toString().trim().isEmpty())
			html.append("<p>").append(escape(text.toString().trim())).append("</p>\n");
	}

	private static String escape(final String text)
	{
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
