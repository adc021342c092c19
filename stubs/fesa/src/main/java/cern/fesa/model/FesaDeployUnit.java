/* Stand-in for the FESA framework library (not served anywhere): only the members the FESA plug-in calls. */
package cern.fesa.model;

import cern.fesa.controllayer.FesaConfigurator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** A FESA deploy unit: the classes run together in one executable. */
public class FesaDeployUnit extends FesaModel
{
	private static final String NAME = "deploy-unit-name";

	@Override
	protected String getRootName()
	{
		return "deploy-unit";
	}

	@Override
	protected String getVersionPath()
	{
		return FesaConfigurator.getInstance().getDeployUnitFesaVersionElement();
	}

	@Override
	protected String getSchemaFile()
	{
		return FesaConfigurator.DEPLOY_SCHEMA;
	}

	public String getDeployUnitName()
	{
		return getInformationValue(NAME);
	}

	public void setDeployUnitName(final String name) throws FesaException, IOException, TransformerException
	{
		setInformationValue(NAME, name);
	}

	/** The classes of the deploy unit, by name and version. */
	public List<Header> getClasses()
	{
		final List<Header> classes = new ArrayList<Header>();
		if (xmlContent == null)
			return classes;
		final String element = FesaConfigurator.getInstance().getDeployUnitClassElementRelativePath();
		for (Node n = xmlContent.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && element.equals(n.getNodeName()))
				classes.add(new Header((Element) n));
		return classes;
	}

	/** A copy of the deploy unit under another name. */
	public FesaDeployUnit copy(final String newName, final int major, final int minor, final int tiny) throws FesaException, IOException,
			TransformerException
	{
		final Document copy = copyContent();
		final FesaDeployUnit deployUnit = new FesaDeployUnit();
		deployUnit.setFesaVersion(getFesaVersion());
		deployUnit.flushContent(copy);
		deployUnit.setDeployUnitName(newName);
		return deployUnit;
	}
}
