/* Stand-in for the FESA framework library (not served anywhere): only the members the FESA plug-in calls. */
package cern.fesa.controllayer.utils;

import cern.fesa.controllayer.FesaConstants;
import cern.fesa.model.FesaException;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.transform.TransformerException;

/** Creates the folder trees of class and deploy-unit projects at parentDir/name. */
public class FolderStructureBuilderUtils
{
	/** The make file of a project: builds into build/CPU, which clean removes. */
	static final String MAKEFILE = "CPU ?= x86_64\n\nall:\n\tmkdir -p build/$(CPU) && date > build/$(CPU)/built\n\n"
			+ "install: all\n\nclean:\n\trm -rf build/$(CPU)\n\n.PHONY: all install clean\n";

	public void createBaseClassStructure(final File parentDirectory, final String projectName) throws FesaException, IOException,
			TransformerException
	{
		mkdirs(new File(new File(parentDirectory, projectName), FesaConstants.FESA_SRC_DIRECTORY));
	}

	/** The whole class tree: design, generated code and views, documentation, make file. */
	public void createClassStructure(final File parentDirectory, final String className) throws FesaException
	{
		final File root = new File(parentDirectory, className);
		try
		{
			mkdirs(new File(root, FesaConstants.FESA_SRC_DIRECTORY));
			mkdirs(new File(new File(root, FesaConstants.FESA_GENERATED_DIRECTORY), FesaConstants.FESA_XML_DIRECTORY));
			mkdirs(new File(new File(root, FesaConstants.FESA_GENERATED_DIRECTORY), FesaConstants.FESA_BEAN_DIRECTORY));
			mkdirs(new File(root, FesaConstants.FESA_DOC_DIRECTORY));
			makefile(root);
		}
		catch (final IOException e)
		{
			throw new FesaException(FesaException.FESA_FILE_NOT_FOUND, new String[] { root + ": " + e.getMessage() });
		}
	}

	public void createBaseDeployUnitStructure(final File parentDirectory, final String deployUnitName) throws FesaException, IOException,
			TransformerException
	{
		mkdirs(new File(new File(parentDirectory, deployUnitName), FesaConstants.FESA_SRC_DIRECTORY));
	}

	/** The whole deploy-unit tree: sources, FEC folder, generated files, make file. */
	public void createDeployUnitStructure(final File parentDirectory, final String deployUnitName)
	{
		final File root = new File(parentDirectory, deployUnitName);
		try
		{
			mkdirs(new File(new File(root, FesaConstants.FESA_SRC_DIRECTORY), FesaConstants.FESA_TEST_DIRECTORY));
			mkdirs(new File(new File(root, FesaConstants.FESA_GENERATED_DIRECTORY), FesaConstants.FESA_XML_DIRECTORY));
			makefile(root);
		}
		catch (final IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	private static void mkdirs(final File directory) throws IOException
	{
		if (!directory.isDirectory() && !directory.mkdirs())
			throw new IOException("Cannot create " + directory);
	}

	private static void makefile(final File root) throws IOException
	{
		final File makefile = new File(root, "Makefile");
		if (!makefile.exists())
			Files.write(makefile.toPath(), MAKEFILE.getBytes(StandardCharsets.UTF_8));
	}
}
