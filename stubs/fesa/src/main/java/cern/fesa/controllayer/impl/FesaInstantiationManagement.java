/* Stand-in for the FESA framework library (not served anywhere): only the members the FESA plug-in calls. */
package cern.fesa.controllayer.impl;

import cern.fesa.controllayer.FesaConfigurator;
import cern.fesa.controllayer.FesaConstants;
import cern.fesa.controllayer.FesaUtils;
import cern.fesa.controllayer.IFesaInstantiationManagement;
import cern.fesa.model.FesaClass;
import cern.fesa.model.FesaDeployUnit;
import cern.fesa.model.FesaException;
import cern.fesa.model.FesaInstantiationClass;
import cern.fesa.model.Header;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** Instance files: one per FEC, one section per class of the deploy unit. */
public class FesaInstantiationManagement extends Management implements IFesaInstantiationManagement
{
	private static final String XS = XMLConstants.W3C_XML_SCHEMA_NS_URI;

	public FesaInstantiationManagement(final FesaConfigurator configurator)
	{
		super(configurator);
	}

	/** The FEC folder with its instance file: a section per class, each with one device. */
	@Override
	public File createFecStructure(final String fecName, final File testDirectory, final FesaDeployUnit deployUnit) throws FesaException
	{
		final File fec = new File(testDirectory, fecName);
		if (!fec.isDirectory() && !fec.mkdirs())
			throw new FesaException(FesaException.FESA_FILE_NOT_FOUND, new String[] { fec.getPath() });
		final Document document = newInstance(deployUnit, fecName);
		final Element classes = (Element) document.getElementsByTagName("classes").item(0);
		for (final Header header : deployUnit.getClasses())
		{
			final Element device = (Element) classes.appendChild(document.createElement(header.getName()))
					.appendChild(document.createElement(configurator.getFesaInstance()));
			device.setAttribute(configurator.getFesaNameAttribute(), fecName + "_" + header.getName());
			device.appendChild(document.createElement("configuration"));
			device.appendChild(document.createElement("setting"));
		}
		final FesaInstantiationClass instance = new FesaInstantiationClass();
		adopt(instance, deployUnit.getFesaVersion(), document);
		write(document, new File(fec, FesaUtils.composeInstantiationFileName(deployUnit)));
		return fec;
	}

	private Document newInstance(final FesaDeployUnit deployUnit, final String fecName) throws FesaException
	{
		final Document document = newDocument("instantiation", deployUnit.getFesaVersion());
		final Element information = (Element) document.getDocumentElement().getFirstChild();
		information.appendChild(document.createElement("deploy-unit")).setTextContent(deployUnit.getDeployUnitName());
		information.appendChild(document.createElement("fec")).setTextContent(fecName);
		document.getDocumentElement().appendChild(document.createElement("classes"));
		return document;
	}

	/** The instance schema of a class: its device-instance, with an element per data field. */
	@Override
	public void updateInstantiationClassSchema(final FesaClass fesaClass, final File classDirectory) throws FesaException
	{
		final Document xsd = schema();
		xsd.getDocumentElement().appendChild(classSection(xsd, fesaClass.getName(), fields(fesaClass)));
		write(xsd, new File(xmlFolder(classDirectory), fesaClass.getName() + "_instance.xsd"));
	}

	/** The instance schema of a deploy unit: a section per class. */
	@Override
	public void updateInstantiationDeployUnitSchema(final FesaDeployUnit deployUnit, final File deployUnitDirectory) throws FesaException
	{
		final Document xsd = schema();
		for (final Header header : deployUnit.getClasses())
			xsd.getDocumentElement().appendChild(classSection(xsd, header.getName(), new ArrayList<String>()));
		write(xsd, new File(xmlFolder(deployUnitDirectory), deployUnit.getDeployUnitName() + "_instance.xsd"));
	}

	private static List<String> fields(final FesaClass fesaClass)
	{
		final List<String> fields = new ArrayList<String>();
		for (final Element e : namedElements(fesaClass.getXmlContent().getDocumentElement()))
			if (e.getNodeName().equals("field"))
				fields.add(e.getAttribute("name"));
		return fields;
	}

	private static Document schema() throws FesaException
	{
		try
		{
			final Document xsd = FesaUtils.createNewDocument();
			xsd.appendChild(xsd.createElementNS(XS, "xs:schema"));
			return xsd;
		}
		catch (final javax.xml.parsers.ParserConfigurationException e)
		{
			throw new FesaException(FesaException.FESA_CONFIGURATION_ERROR, new String[] { e.getMessage() });
		}
	}

	private Element classSection(final Document xsd, final String className, final List<String> fields)
	{
		final Element section = xsd.createElementNS(XS, "xs:element");
		section.setAttribute("name", className);
		final Element device = (Element) section.appendChild(xsd.createElementNS(XS, "xs:complexType"))
				.appendChild(xsd.createElementNS(XS, "xs:sequence")).appendChild(xsd.createElementNS(XS, "xs:element"));
		device.setAttribute("name", configurator.getFesaInstance());
		device.setAttribute("maxOccurs", "unbounded");
		final Element type = (Element) device.appendChild(xsd.createElementNS(XS, "xs:complexType"));
		final Element sequence = (Element) type.appendChild(xsd.createElementNS(XS, "xs:sequence"));
		for (final String field : fields)
		{
			final Element element = (Element) sequence.appendChild(xsd.createElementNS(XS, "xs:element"));
			element.setAttribute("name", field);
			element.setAttribute("minOccurs", "0");
		}
		final Element name = (Element) type.appendChild(xsd.createElementNS(XS, "xs:attribute"));
		name.setAttribute("name", configurator.getFesaNameAttribute());
		name.setAttribute("use", "required");
		return section;
	}

	private static File xmlFolder(final File directory)
	{
		return new File(new File(directory, FesaConstants.FESA_GENERATED_DIRECTORY), FesaConstants.FESA_XML_DIRECTORY);
	}

	/**
	 * The instance moved to the deploy unit's current definition: its release, and a section per
	 * class of the deploy unit, kept from the FEC's instance where it had one.
	 */
	@Override
	public FesaInstantiationClass promoteInstance(final FesaDeployUnit deployUnit, final FesaInstantiationClass current, final File fecDirectory)
			throws FesaException
	{
		final Document document = newInstance(deployUnit, fecDirectory.getName());
		final Element classes = (Element) document.getElementsByTagName("classes").item(0);
		for (final Header header : deployUnit.getClasses())
		{
			Element kept = null;
			for (final Element section : current.getClassSections())
				if (section.getNodeName().equals(header.getName()))
					kept = section;
			classes.appendChild(kept == null ? document.createElement(header.getName()) : document.importNode(kept, true));
		}
		final FesaInstantiationClass promoted = new FesaInstantiationClass();
		adopt(promoted, deployUnit.getFesaVersion(), document);
		return promoted;
	}
}
