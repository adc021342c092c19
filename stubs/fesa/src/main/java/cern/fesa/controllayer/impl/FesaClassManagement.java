/* Stand-in for the FESA framework library (not served anywhere): only the members the FESA plug-in calls. */
package cern.fesa.controllayer.impl;

import cern.fesa.controllayer.FesaConfigurator;
import cern.fesa.controllayer.FesaConstants;
import cern.fesa.controllayer.FesaUtils;
import cern.fesa.controllayer.IFesaClassManagement;
import cern.fesa.model.DocumentUtils;
import cern.fesa.model.FesaClass;
import cern.fesa.model.FesaClassTemplate;
import cern.fesa.model.FesaDocumentError;
import cern.fesa.model.FesaException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Class designs. The code generator is a plain one: a header per kind of named design element,
 * the views as XML extracts of the design, a Java test client per property.
 */
public class FesaClassManagement extends Management implements IFesaClassManagement
{
	/** Top-level sections of a design that are the class's own bookkeeping, not shown to inheritors. */
	private static final List<String> PRIVATE_SECTIONS = List.of("include", "information", "ownership", "relationship");

	public FesaClassManagement(final FesaConfigurator configurator)
	{
		super(configurator);
	}

	@Override
	public FesaClass createNewClassModel(final FesaClassTemplate template, final String fesaVersion, final String className, final int major,
			final int minor, final int tiny) throws FesaException
	{
		try
		{
			final FesaClass fesaClass = new FesaClass();
			adopt(fesaClass, fesaVersion, FesaUtils.extractDOM(template.getFile()));
			fesaClass.setName(className);
			fesaClass.setVersion(major, minor, tiny);
			final List<FesaDocumentError> errors = fesaClass.validate(0);
			if (!errors.isEmpty() && !FesaConstants.FESA_ALLOW_BROKEN_CLASS_TEMPLATES)
				throw new FesaException(FesaException.FESA_DOCUMENT_CONTAIN_ERRORS, new String[] { template.getFileName() + ": " + errors.get(0) });
			return fesaClass;
		}
		catch (final SAXException | IOException | TransformerException e)
		{
			throw new FesaException(FesaException.XML_PARSING_ERROR, new String[] { template.getFileName() + ": " + e.getMessage() });
		}
	}

	/** The classes delivered for the release, on every CPU. */
	@Override
	public List<FesaClass> getFesaClasses(final String fesaVersion) throws FesaException
	{
		final Map<String, FesaClass> found = new LinkedHashMap<String, FesaClass>();
		for (final String cpu : configurator.getLabConfigurator().getCpus())
			for (final File classFolder : FesaUtils.getFECDirectories(deliveryArea(cpu)))
				for (final File versionFolder : FesaUtils.getFECDirectories(classFolder))
				{
					final File design = new File(new File(versionFolder, FesaConstants.FESA_SRC_DIRECTORY), classFolder.getName()
							+ FesaConstants.CLASS_EXTENSION);
					if (!design.isFile())
						continue;
					try
					{
						final FesaClass fesaClass = new FesaClass();
						fesaClass.setXmlContent(FesaUtils.extractDOM(design));
						if (fesaClass.getFesaVersion().equals(fesaVersion))
							found.put(fesaClass.getName() + " " + fesaClass.getVersion(), fesaClass);
					}
					catch (final SAXException | IOException | TransformerException e)
					{
						throw new FesaException(FesaException.XML_PARSING_ERROR, new String[] { design + ": " + e.getMessage() });
					}
				}
		return new ArrayList<FesaClass>(found.values());
	}

	/** One header per kind of named element, under generated/cpp/<class>. */
	@Override
	public void synchronizeSourceCode(final FesaClass fesaClass, final File classDirectory) throws FesaException
	{
		final Map<String, List<String>> kinds = new LinkedHashMap<String, List<String>>();
		for (final Element e : namedElements(fesaClass.getXmlContent().getDocumentElement()))
			kinds.computeIfAbsent(e.getNodeName(), k -> new ArrayList<String>()).add(e.getAttribute("name"));
		final String name = identifier(fesaClass.getName());
		final File folder = new File(new File(new File(classDirectory, FesaConstants.FESA_GENERATED_DIRECTORY), "cpp"), name);
		for (final Map.Entry<String, List<String>> kind : kinds.entrySet())
		{
			final String type = identifier(camel(kind.getKey()));
			final StringBuilder code = new StringBuilder("// Generated from the design of " + fesaClass.getName() + " "
					+ fesaClass.getVersion() + " (FESA " + fesaClass.getFesaVersion() + ")\n#pragma once\n\nnamespace " + name
					+ "\n{\nenum class " + type + "\n{\n");
			for (final String value : kind.getValue())
				code.append("\t").append(identifier(value)).append(",\n");
			code.append("};\n}\n");
			write(code.toString(), new File(folder, type + ".h"));
		}
	}

	private static String camel(final String tag)
	{
		final StringBuilder camel = new StringBuilder();
		for (final String part : tag.split("[-_]"))
			if (!part.isEmpty())
				camel.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
		return camel.toString();
	}

	@Override
	public void generateInheritedView(final FesaClass fesaClass, final File classDirectory) throws FesaException
	{
		writeView(fesaClass, classDirectory, FesaConstants.FESA_INHERITED_VIEW_FILE, "inherited-view", section -> !PRIVATE_SECTIONS.contains(section));
	}

	@Override
	public void generateComposedView(final FesaClass fesaClass, final File classDirectory) throws FesaException
	{
		writeView(fesaClass, classDirectory, FesaConstants.FESA_COMPOSED_VIEW_FILE, "composed-view", section -> !PRIVATE_SECTIONS.contains(section));
	}

	@Override
	public void generateSchedulingView(final FesaClass fesaClass, final File classDirectory) throws FesaException
	{
		writeView(fesaClass, classDirectory, "${className}_${classVersion}_scheduling.xml", "scheduling-view", "scheduling"::equals);
	}

	/** The top-level sections of the design that the view keeps, in generated/xml. */
	private void writeView(final FesaClass fesaClass, final File classDirectory, final String fileTemplate, final String root,
			final Predicate<String> keep) throws FesaException
	{
		final Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("className", fesaClass.getName());
		parameters.put("classVersion", fesaClass.getVersion());
		final Document view = newView(fesaClass, root);
		for (Node n = fesaClass.getXmlContent().getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && keep.test(n.getNodeName()))
				view.getDocumentElement().appendChild(view.importNode(n, true));
		write(view, new File(xmlFolder(classDirectory), FesaUtils.replaceParameters(fileTemplate, parameters)));
	}

	private static Document newView(final FesaClass fesaClass, final String root) throws FesaException
	{
		try
		{
			final Document view = FesaUtils.createNewDocument();
			final Element element = (Element) view.appendChild(view.createElement(root));
			element.setAttribute("class", fesaClass.getName());
			element.setAttribute("version", fesaClass.getVersion());
			return view;
		}
		catch (final javax.xml.parsers.ParserConfigurationException e)
		{
			throw new FesaException(FesaException.FESA_CONFIGURATION_ERROR, new String[] { e.getMessage() });
		}
	}

	private static File xmlFolder(final File classDirectory)
	{
		return new File(new File(classDirectory, FesaConstants.FESA_GENERATED_DIRECTORY), FesaConstants.FESA_XML_DIRECTORY);
	}

	/** A Java test client of the class: one getter per property of its interface. */
	@Override
	public void generateTestClient(final File sourceDirectory, final FesaClass fesaClass, final File outputDirectory) throws FesaException
	{
		final String name = identifier(fesaClass.getName());
		final StringBuilder code = new StringBuilder("// Generated from " + new File(sourceDirectory, fesaClass.getName()
				+ FesaConstants.CLASS_EXTENSION).getPath() + "\npublic class " + name + "TestClient\n{\n");
		for (final Element e : namedElements(fesaClass.getXmlContent().getDocumentElement()))
			if (e.getNodeName().equals("property"))
				code.append("\tpublic String get").append(identifier(e.getAttribute("name"))).append("(String device)\n\t{\n\t\treturn device + \"/")
						.append(e.getAttribute("name")).append("\";\n\t}\n\n");
		code.append("}\n");
		write(code.toString(), new File(outputDirectory, name + "TestClient.java"));
	}

	/**
	 * Converts a design of the old format (root class with name and version attributes, property
	 * and field children) into a design of the release, written to the design folder.
	 */
	@Override
	public void import210Class(final DOMSource fesa210Design, final String fesaVersion, final String projectName, final String designDirectoryPath)
			throws FesaException, IOException, SAXException
	{
		final Node node = fesa210Design.getNode();
		final Element old = node instanceof Document ? ((Document) node).getDocumentElement() : (Element) node;
		if (old == null || !old.getNodeName().equals("class") || !old.hasAttribute("name"))
			throw new FesaException(FesaException.XML_PARSING_ERROR, new String[] { "not a FESA 2.10 class design" });
		final List<FesaClassTemplate> templates = configurator.getTemplates(fesaVersion);
		if (templates.isEmpty())
			throw new FesaException(FesaException.FESA_UNKNOWN_VERSION, new String[] { fesaVersion });
		final String[] version = (old.getAttribute("version") + ".0.0.0").split("\\.");
		final FesaClass fesaClass = createNewClassModel(templates.get(0), fesaVersion, projectName, toInt(version[0]), toInt(version[1]),
				toInt(version[2]));
		final Document design = fesaClass.getXmlContent();
		for (final String section : new String[] { "interface", "data" })
		{
			final Element target = (Element) design.getElementsByTagName(section).item(0);
			while (target.getFirstChild() != null)
				target.removeChild(target.getFirstChild());
			final String kind = section.equals("interface") ? "property" : "field";
			for (Node n = old.getFirstChild(); n != null; n = n.getNextSibling())
				if (n instanceof Element && n.getNodeName().equals(kind))
					target.appendChild(design.importNode(n, true));
		}
		final Element description = (Element) old.getElementsByTagName("description").item(0);
		if (description != null)
			DocumentUtils.setElementValue((Element) design.getElementsByTagName("information").item(0), "description",
					description.getTextContent());
		write(design, new File(designDirectoryPath, projectName + FesaConstants.CLASS_EXTENSION));
	}

	private static int toInt(final String s)
	{
		try
		{
			return Integer.parseInt(s.trim());
		}
		catch (final NumberFormatException e)
		{
			return 0;
		}
	}

	/** Delivers the class folder to deliveries/CPU/class/version. */
	@Override
	public void deliverFESAClass(final FesaClass fesaClass, final String cpu, final File classDirectory) throws FesaException
	{
		deliver(classDirectory, new File(new File(deliveryArea(cpu), fesaClass.getName()), fesaClass.getVersion()), cpu);
	}
}
