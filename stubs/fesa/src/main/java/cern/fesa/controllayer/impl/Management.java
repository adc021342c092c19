/* Stand-in for the FESA framework library (not served anywhere): only the members the FESA plug-in calls. */
package cern.fesa.controllayer.impl;

import cern.fesa.controllayer.FesaConfigurator;
import cern.fesa.controllayer.FesaUtils;
import cern.fesa.model.FesaException;
import cern.fesa.model.FesaModel;

import gsi.fesa.labcontrollayer.FesaLabConstants;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** What the services share: documents, files and the deliver command. */
abstract class Management
{
	protected final FesaConfigurator configurator;

	Management(final FesaConfigurator configurator)
	{
		this.configurator = configurator;
	}

	/** A new document: root, then information holding the release. */
	static Document newDocument(final String root, final String fesaVersion) throws FesaException
	{
		try
		{
			final Document document = FesaUtils.createNewDocument();
			final Element information = (Element) document.appendChild(document.createElement(root))
					.appendChild(document.createElement("information"));
			information.appendChild(document.createElement("fesa-version")).setTextContent(fesaVersion);
			return document;
		}
		catch (final ParserConfigurationException e)
		{
			throw new FesaException(FesaException.FESA_CONFIGURATION_ERROR, new String[] { e.getMessage() });
		}
	}

	/** Gives the model the document, with the release's schema location. */
	static void adopt(final FesaModel model, final String fesaVersion, final Document document) throws FesaException
	{
		model.setFesaVersion(fesaVersion);
		try
		{
			model.flushContent(document);
		}
		catch (final TransformerException e)
		{
			throw new FesaException(FesaException.FESA_CONFIGURATION_ERROR, new String[] { e.getMessage() });
		}
	}

	static void write(final Document document, final File file) throws FesaException
	{
		try
		{
			FesaUtils.writeXMLDocument(document, file);
		}
		catch (final IOException | TransformerException e)
		{
			throw new FesaException(FesaException.FESA_FILE_NOT_FOUND, new String[] { file + ": " + e.getMessage() });
		}
	}

	static void write(final String text, final File file) throws FesaException
	{
		try
		{
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		}
		catch (final IOException e)
		{
			throw new FesaException(FesaException.FESA_FILE_NOT_FOUND, new String[] { file + ": " + e.getMessage() });
		}
	}

	/** The elements below the node that carry a name attribute, in document order. */
	static List<Element> namedElements(final Node node)
	{
		final List<Element> named = new ArrayList<Element>();
		for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
			{
				if (((Element) n).hasAttribute("name"))
					named.add((Element) n);
				named.addAll(namedElements(n));
			}
		return named;
	}

	/** Identifier made of a name: letters, digits and underscores. */
	static String identifier(final String name)
	{
		final String id = name.replaceAll("[^A-Za-z0-9_]", "_");
		return id.isEmpty() || Character.isDigit(id.charAt(0)) ? "_" + id : id;
	}

	/**
	 * Runs the deliver command (system property FESA_DELIVER_COMMAND, else the lab's script) on
	 * a folder, with the delivery folder and the CPU, and waits for it.
	 */
	void deliver(final File source, final File target, final String cpu) throws FesaException
	{
		final String command = System.getProperty(FesaLabConstants.FESA_DELIVER_COMMAND_PREF, FesaLabConstants.FESA_DELIVER_CMD);
		try
		{
			final Process process = new ProcessBuilder(command, source.getAbsolutePath(), target.getAbsolutePath(), cpu).redirectErrorStream(true)
					.start();
			final String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			if (process.waitFor() != 0)
				throw new FesaException(FesaException.FESA_COMMAND_FAILED, new String[] { command, output });
		}
		catch (final IOException | InterruptedException e)
		{
			throw new FesaException(FesaException.FESA_COMMAND_FAILED, new String[] { command, e.getMessage() });
		}
	}

	/** Root of the delivery area of a CPU. */
	File deliveryArea(final String cpu)
	{
		return new File(configurator.getLabConfigurator().getDeliveryDirectory(), cpu);
	}
}
