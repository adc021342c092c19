/* Stand-in for the FESA framework library (not served anywhere): only the members the FESA plug-in calls. */
package cern.fesa.model;

import cern.fesa.controllayer.FesaConfigurator;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** The instance file of a FEC: one section per class, holding its device instances. */
public class FesaInstantiationClass extends FesaModel
{
	@Override
	protected String getRootName()
	{
		return "instantiation";
	}

	@Override
	protected String getVersionPath()
	{
		return FesaConfigurator.getInstance().getInstanceFesaVersionElement();
	}

	@Override
	protected String getSchemaFile()
	{
		return FesaConfigurator.INSTANCE_SCHEMA;
	}

	public String getDeployUnitName()
	{
		return getInformationValue("deploy-unit");
	}

	public String getFecName()
	{
		return getInformationValue("fec");
	}

	/** The per-class sections, in document order. */
	public List<Element> getClassSections()
	{
		final List<Element> sections = new ArrayList<Element>();
		if (xmlContent == null)
			return sections;
		try
		{
			final NodeList parents = (NodeList) XPathFactory.newDefaultInstance().newXPath()
					.evaluate(FesaConfigurator.getInstance().getFesaInstanceXpath(), xmlContent, XPathConstants.NODESET);
			for (int i = 0; i < parents.getLength(); i++)
				for (Node n = parents.item(i).getFirstChild(); n != null; n = n.getNextSibling())
					if (n instanceof Element)
						sections.add((Element) n);
		}
		catch (final XPathExpressionException e)
		{
			throw new IllegalStateException(e);
		}
		return sections;
	}

	/** Per class name, its notification elements (those with a priority) in document order. */
	public Map<String, List<Element>> getNotifications()
	{
		final Map<String, List<Element>> notifications = new LinkedHashMap<String, List<Element>>();
		final String priority = FesaConfigurator.getInstance().getInstantiationPrioAttribute();
		for (final Element section : getClassSections())
		{
			final List<Element> list = new ArrayList<Element>();
			final NodeList all = section.getElementsByTagName("*");
			for (int i = 0; i < all.getLength(); i++)
				if (((Element) all.item(i)).hasAttribute(priority))
					list.add((Element) all.item(i));
			notifications.put(section.getNodeName(), list);
		}
		return notifications;
	}

	/** The classes of the FEC, only their names known. */
	public List<FesaClass> getClasses()
	{
		final List<FesaClass> classes = new ArrayList<FesaClass>();
		for (final Element section : getClassSections())
		{
			final FesaClass fesaClass = new FesaClass();
			fesaClass.setName(section.getNodeName());
			classes.add(fesaClass);
		}
		return classes;
	}
}
