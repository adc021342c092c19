/* Stand-in for the FESA framework library (not served anywhere): only the members the FESA plug-in calls. */
package cern.fesa.controllayer;

import cern.fesa.model.DocumentUtils;
import cern.fesa.model.FesaClass;
import cern.fesa.model.FesaDeployUnit;
import cern.fesa.model.FesaException;
import cern.fesa.model.FesaInstantiationClass;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.SAXParseException;

/** File and DOM helpers of the FESA tools. */
public class FesaUtils
{
	private static final Pattern PARAMETER = Pattern.compile("\\$\\{([^}]+)\\}");

	public static Document extractDOM(final File file) throws SAXException, IOException
	{
		return DocumentUtils.parse(file);
	}

	/** Parses editor text; a syntax error is a FesaException naming the file and line. */
	public static Document extractDOM(final String content, final String path) throws FesaException, SAXNotRecognizedException,
			SAXNotSupportedException, TransformerException, IOException
	{
		try
		{
			return DocumentUtils.parse(content, new File(path).toURI().toString());
		}
		catch (final SAXParseException e)
		{
			throw new FesaException(FesaException.XML_PARSING_ERROR, new String[] { path + ":" + e.getLineNumber() + ": " + e.getMessage() });
		}
		catch (final SAXNotRecognizedException | SAXNotSupportedException e)
		{
			throw e;
		}
		catch (final SAXException e)
		{
			throw new FesaException(FesaException.XML_PARSING_ERROR, new String[] { path + ": " + e.getMessage() });
		}
	}

	public static void writeXMLDocument(final Document document, final File file) throws IOException, TransformerException, FesaException
	{
		if (file.getParentFile() != null)
			file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file))
		{
			write(document, new StreamResult(out));
		}
	}

	public static void writeXMLDocument(final Document document, final Writer writer) throws FesaException, IOException, TransformerException
	{
		write(document, new StreamResult(writer));
		writer.flush();
	}

	private static void write(final Document document, final Result result) throws TransformerException
	{
		final Transformer transformer = TransformerFactory.newDefaultInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		transformer.transform(new DOMSource(document), result);
	}

	public static Document createNewDocument() throws ParserConfigurationException
	{
		return DocumentUtils.newDocument();
	}

	/** Imports the node into the document: as its root, or under its root when it has one. */
	public static void addNodeToDocument(final Node node, final Document document, final boolean deep)
	{
		final Node imported = document.importNode(node, deep);
		if (document.getDocumentElement() == null)
			document.appendChild(imported);
		else
			document.getDocumentElement().appendChild(imported);
	}

	public static String getPath(final Node node)
	{
		return DocumentUtils.getPath(node);
	}

	public static String getPathElementsAndAttributes(final Node node) throws TransformerException
	{
		return DocumentUtils.getPathElementsAndAttributes(node);
	}

	/** Fills the ${name} parameters of the template; one left without a value is an error. */
	public static String replaceParameters(final String template, final Map<String, String> parameters) throws FesaException
	{
		final Matcher matcher = PARAMETER.matcher(template);
		final StringBuffer result = new StringBuffer();
		while (matcher.find())
		{
			final String value = parameters.get(matcher.group(1));
			if (value == null)
				throw new FesaException(FesaException.FESA_UNKNOWN_PARAMETER, new String[] { matcher.group(1), template });
			matcher.appendReplacement(result, Matcher.quoteReplacement(value));
		}
		matcher.appendTail(result);
		return result.toString();
	}

	/** The documentation page of a kind (metamodel, instantiation) of a release; null when it has none. */
	public static URL getModelResourceURL(final String kind, final String fesaVersion) throws FesaException
	{
		final File page = FesaConfigurator.getInstance().getResourceFile(fesaVersion, "doc/" + kind + ".html");
		try
		{
			return page == null ? null : page.toURI().toURL();
		}
		catch (final MalformedURLException e)
		{
			throw new FesaException(FesaException.FESA_FILE_NOT_FOUND, new String[] { page.getPath() });
		}
	}

	/** Folder of a project's design file. */
	public static File getDesignDirectory(final File projectDirectory) throws FesaException
	{
		return new File(projectDirectory, FesaConstants.FESA_SRC_DIRECTORY);
	}

	/** The class (project) folder of a design file. */
	public static File getClassDirectory(final File designFile) throws FesaException
	{
		final File design = designFile.getAbsoluteFile().getParentFile();
		if (design == null || !FesaConstants.FESA_SRC_DIRECTORY.equals(design.getName()) || design.getParentFile() == null)
			throw new FesaException(FesaException.FESA_INVALID_CLASS_FOLDER);
		return design.getParentFile();
	}

	/** The documentation folder of a class folder. */
	public static File getDocDirectory(final File classDirectory, final String className) throws FesaException
	{
		return new File(classDirectory, FesaConstants.FESA_DOC_DIRECTORY);
	}

	/** The source folder of a class whose folder is in the base folder. */
	public static File getSourceDirectory(final File baseDirectory, final FesaClass fesaClass) throws FesaException
	{
		return new File(new File(baseDirectory, fesaClass.getName()), FesaConstants.FESA_SRC_DIRECTORY);
	}

	/** The folder of a deploy unit's FECs, beside its deploy-unit file. */
	public static File getTestDirectory(final File deployUnitFile) throws FesaException
	{
		return new File(deployUnitFile.getAbsoluteFile().getParentFile(), FesaConstants.FESA_TEST_DIRECTORY);
	}

	public static File[] getFECDirectories(final File testDirectory)
	{
		final File[] fecs = testDirectory.listFiles(File::isDirectory);
		return fecs == null ? new File[0] : fecs;
	}

	/** Names of the FECs of a deploy unit. */
	public static String[] getFECNames(final File deployUnitFile, final String deployUnitName) throws FesaException
	{
		final List<String> names = new ArrayList<String>();
		for (final File fec : getFECDirectories(getTestDirectory(deployUnitFile)))
			names.add(fec.getName());
		return names.toArray(new String[names.size()]);
	}

	/** File name of a deploy unit's instance file in a FEC folder. */
	public static String composeInstantiationFileName(final FesaDeployUnit deployUnit)
	{
		return deployUnit.getDeployUnitName() + FesaConstants.INSTANTIATE_EXTENSION;
	}

	/** The instance file of a FEC folder, loaded. */
	public static FesaInstantiationClass getInstanceFromFEC(final File fecDirectory) throws FesaException, SAXException, IOException,
			TransformerException
	{
		final File[] files = fecDirectory.listFiles((dir, name) -> name.endsWith(FesaConstants.INSTANTIATE_EXTENSION));
		if (files == null || files.length == 0)
			throw new FesaException(FesaException.FESA_FILE_NOT_FOUND, new String[] { fecDirectory + "/*" + FesaConstants.INSTANTIATE_EXTENSION });
		final FesaInstantiationClass instance = new FesaInstantiationClass();
		instance.setXmlContent(extractDOM(files[0]));
		return instance;
	}

	/** The timing network of a FEC, as its instance file names it; "" when it names none. */
	public static String getTimingNetwork(final File fecDirectory) throws FesaException, SAXException, IOException, TransformerException
	{
		final Element information = (Element) getInstanceFromFEC(fecDirectory).getXmlContent().getElementsByTagName("information").item(0);
		return information == null ? "" : DocumentUtils.getElementValue(information, "timing-network");
	}

	/** Writes navigator.xml into the FEC folder: its classes with their versions and devices. */
	public static void createNavigatorFile(final File fecDirectory, final FesaClass[] classes, final FesaInstantiationClass instance,
			final String network) throws FesaException, IOException, TransformerException, ParserConfigurationException
	{
		final FesaConfigurator c = FesaConfigurator.getInstance();
		final Document navigator = createNewDocument();
		final Element root = (Element) navigator.appendChild(navigator.createElement("navigator"));
		root.setAttribute("fec", fecDirectory.getName());
		root.setAttribute("deploy-unit", instance.getDeployUnitName());
		root.setAttribute("timing-network", network);
		for (final FesaClass fesaClass : classes)
		{
			final Element classElement = (Element) root.appendChild(navigator.createElement("class"));
			classElement.setAttribute("name", fesaClass.getName());
			classElement.setAttribute("version", fesaClass.getXmlContent() == null ? "" : fesaClass.getVersion());
			for (final Element section : instance.getClassSections())
				if (section.getNodeName().equals(fesaClass.getName()))
					for (Node n = section.getFirstChild(); n != null; n = n.getNextSibling())
						if (n instanceof Element && c.getFesaInstance().equals(n.getNodeName()))
							classElement.appendChild(navigator.createElement("device")).setTextContent(
									((Element) n).getAttribute(c.getFesaNameAttribute()));
		}
		writeXMLDocument(navigator, new File(fecDirectory, "navigator.xml"));
	}

	/** Runs make clean CPU=cpu in the folder, when it has a Makefile, and waits for it. */
	public static void makeClean(final File directory, final String cpu) throws IOException, InterruptedException, FesaException
	{
		if (!new File(directory, "Makefile").isFile())
			return;
		final Process make = new ProcessBuilder("make", "clean", "CPU=" + cpu).directory(directory).redirectErrorStream(true)
				.redirectOutput(new File(directory, ".make-clean.log")).start();
		if (make.waitFor() != 0)
			throw new FesaException(FesaException.FESA_COMMAND_FAILED, new String[] { "make clean CPU=" + cpu, directory.getPath() });
	}

	/** Deletes the folder and all it holds; true when everything was removed. */
	public static boolean deleteDir(final File directory)
	{
		final File[] children = directory.listFiles();
		if (children != null)
			for (final File child : children)
				deleteDir(child);
		return directory.delete();
	}
}
