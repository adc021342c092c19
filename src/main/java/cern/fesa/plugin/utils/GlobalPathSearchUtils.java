package cern.fesa.plugin.utils;

import cern.fesa.controllayer.FesaConstants;
import cern.fesa.model.FesaClass;

import java.io.File;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;

/**
 * Derives FESA folder paths from workspace resources; all lookups assume the standard FESA folder
 * layout.
 */
public class GlobalPathSearchUtils {

	/**
	 * Logger object.
	 */
	private static final Logger LOGGER = Logger.getLogger(GlobalPathSearchUtils.class);

	private static final String UP = "..";


	public static String getProjectFolderAbsolute(final IFile currentFile) {
		final File projectDirectory = currentFile.getProject().getLocation().toFile();
		final String path = projectDirectory.toString();
		return path;
	}

	public static File getProjectFolder(final IFile currentFile) {
		final File projectDirectory = currentFile.getProject().getLocation().toFile();
		return projectDirectory;
	}

	/**
	 * retrieve the doc folder path based on current active FESA class name
	 * @param currentFile a file of the project
	 * @param className the FESA class name
	 * @return the absolute path of the doc folder
	 */
	public static String getDocsFolderAbsolute(final IFile currentFile, final String className) {
		final File projectDirectory = currentFile.getProject().getLocation().toFile();
		final String path = projectDirectory.getAbsolutePath() + File.separator + className + File.separator
				+ FesaConstants.FESA_DOC_DIRECTORY;
		return path;
	}

	public static File getDocsFolder(final IFile currentFile, final String className) {
		final File projectDirectory = currentFile.getProject().getLocation().toFile();
		final File docsFolder = new File(projectDirectory.getAbsolutePath() + File.separator + className
				+ File.separator + FesaConstants.FESA_DOC_DIRECTORY);
		return docsFolder;
	}

	public static File getDeployUnitFolder(final IFile deployUnit) {
		// The folder two levels above the deploy unit file.
		final File deploy = deployUnit.getParent().getParent().getLocation().toFile();
		return deploy;
	}

	public static String getClassXmlFolderAbsolute(final IFile currentFile, final String className) {
		// Starts from the parent of the project folder, so for project /ws/P and class C the
		// result is /ws/C/ followed by the generated and xml folders.
		final File projectDirectory = currentFile.getProject().getLocation().toFile().getParentFile();
		final String path = projectDirectory.getAbsolutePath() + File.separator + className + File.separator
				+ FesaConstants.FESA_GENERATED_DIRECTORY + File.separator + FesaConstants.FESA_XML_DIRECTORY;
		return path;
	}

	public static String getDeployXmlFolderFromFEC(final IFolder fecFolder) {
		// fec folder, dep unit, fesa folder project folder
		final String deployDirectory = fecFolder.getParent().getParent().getParent().getFullPath().toString();
		final String path = deployDirectory + File.separator + FesaConstants.FESA_GENERATED_DIRECTORY + File.separator
				+ FesaConstants.FESA_XML_DIRECTORY;
		return path;
	}

	public static File getClassFolderFromClassDoc(final IFile classDoc) {
		// The folder two levels above the class document.
		final File doc = classDoc.getLocation().toFile().getParentFile().getParentFile();
		return doc;
	}

	public static String getXmlFolderFromDesign() {
		// Relative path, resolved against whatever directory the caller uses as base.
		final String path = UP + File.separator + FesaConstants.FESA_GENERATED_DIRECTORY + File.separator
				+ FesaConstants.FESA_XML_DIRECTORY;
		return path;
	}

	/**
	 * This method tries to find the FESA class based on the given name by looking in all child
	 * folders of the parent workspace.
	 * @param currentFile a file of the current project
	 * @param className the FESA class name
	 * @return the location of the matching project, or null if none is found
	 */

	public static String getClassFolderFromClassName(final IFile currentFile, final String className) {

		// first get the parent folder, and test all of its child
		final File workspaceRoot = getProjectFolder(currentFile).getParentFile();

		// list the files in the folder
		final File[] listFiles = workspaceRoot.listFiles();
		// listFiles gives null when the root is not a readable directory, so no class is found.
		if (listFiles != null) {
			for (final File f : listFiles) {
				if (f.isDirectory()) {
					try {
						// get the corresponding project from the workspace (assumes the folder name to be equal
						// to project name)
						final IProject p = FesaPluginUtils.getProjectFromWorkspace(f.getName());
						if (p != null && FesaPluginUtils.isFESAProject(p)) {
							final FesaClass aClass = FesaPluginUtils.getProjectClass(p);

							// check for matching class names (the given class name is true class
							// regardless the actual folder name)
							if (aClass != null && aClass.getName().equals(className)) {
								// The first matching project in listing order wins; that order is
								// not defined.
								return p.getLocation().toString();
							}
						}
					} catch (final Exception e) {
						// A failure on one folder is reported and the search goes on with the next
						// folder.
						LOGGER.error(e.getMessage(), e);
						FesaPluginUtils.showError(e.getMessage());
					}
				}
			}
			return null;
		} else {
			return null;
		}

	}

	/**
	 * Try to determine the generated xml folder path based on class name.
	 *
	 * @param currentFile a file of the current project
	 * @param className the FESA class name
	 * @see getClassFolderFromClassName
	 * @return the xml folder path, or null if the class is not found
	 */
	public static String getXmlFolderFromClassName(final IFile currentFile, final String className) {

		final String path = GlobalPathSearchUtils.getClassFolderFromClassName(currentFile, className);
		if (path != null) {
			return path + File.separator + FesaConstants.FESA_GENERATED_DIRECTORY + File.separator
					+ FesaConstants.FESA_XML_DIRECTORY;
		} else {
			return null;
		}

	}

	public static String getDeployUnitTestFolderAbsolute(final File deployunit) {
		// A sibling of the deploy unit, inside the deploy unit's parent folder.
		String path = deployunit.getParentFile().getAbsolutePath() + File.separator + FesaConstants.FESA_TEST_DIRECTORY;
		return path;
	}

}
