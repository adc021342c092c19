/* Stand-in for the FESA framework library (not served anywhere): only the members the FESA plug-in calls. */
package cern.fesa.controllayer.impl;

import cern.fesa.controllayer.FesaConfigurator;
import cern.fesa.controllayer.FesaConstants;
import cern.fesa.controllayer.FesaUtils;
import cern.fesa.controllayer.IFesaDeployUnitManagement;
import cern.fesa.model.FesaDeployUnit;
import cern.fesa.model.FesaException;
import cern.fesa.model.Header;

import java.io.File;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** Deploy units. */
public class FesaDeployUnitManagement extends Management implements IFesaDeployUnitManagement
{
	public FesaDeployUnitManagement(final FesaConfigurator configurator)
	{
		super(configurator);
	}

	/** A new deploy unit of the release, with no class yet. */
	@Override
	public FesaDeployUnit createDeployment(final String fesaVersion) throws FesaException
	{
		final Document document = newDocument("deploy-unit", fesaVersion);
		final Element information = (Element) document.getDocumentElement().getFirstChild();
		information.insertBefore(document.createElement("deploy-unit-name"), information.getFirstChild());
		final FesaDeployUnit deployUnit = new FesaDeployUnit();
		adopt(deployUnit, fesaVersion, document);
		return deployUnit;
	}

	/**
	 * Writes the deploy unit's main source into the folder: it registers each class and starts
	 * the FECs found in the deploy unit's FEC folder.
	 */
	@Override
	public void generateDeploymentCode(final FesaDeployUnit deployUnit, final File directory) throws FesaException
	{
		final String name = identifier(deployUnit.getDeployUnitName());
		final StringBuilder code = new StringBuilder("// Generated from the deploy unit " + deployUnit.getDeployUnitName() + " (FESA "
				+ deployUnit.getFesaVersion() + ")\n");
		for (final Header header : deployUnit.getClasses())
			code.append("#include \"").append(identifier(header.getName())).append("/Class.h\" // ").append(header.getVersion()).append('\n');
		code.append("\nint main(int argc, char** argv)\n{\n");
		for (final Header header : deployUnit.getClasses())
			code.append("\tregisterClass(\"").append(header.getName()).append("\");\n");
		final File source = directory.getName().equals(FesaConstants.FESA_SRC_DIRECTORY) ? directory
				: new File(directory, FesaConstants.FESA_SRC_DIRECTORY);
		final File test = new File(source, FesaConstants.FESA_TEST_DIRECTORY);
		for (final File fec : FesaUtils.getFECDirectories(test))
			code.append("\tstartFec(\"").append(fec.getName()).append("\");\n");
		code.append("\treturn run(argc, argv);\n}\n");
		write(code.toString(), new File(directory, name + "Main.cpp"));
	}

	/** Delivers the deploy-unit folder to deliveries/CPU/deploy unit. */
	@Override
	public void deliverFESADeployUnit(final FesaDeployUnit deployUnit, final String cpu, final File deployUnitDirectory) throws FesaException
	{
		deliver(deployUnitDirectory, new File(deliveryArea(cpu), deployUnit.getDeployUnitName()), cpu);
	}
}
