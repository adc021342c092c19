/*
 * Command handler that creates the XML documentation file for the class document chosen by the
 * base handler, then opens it in the class documentation editor. It finds the class directory and
 * its doc directory, creating the doc folder if needed. It asks the doc management service for a
 * new doc model for the class's version and names the file by putting the class name into a
 * template. The file is written only when it does not already exist, and the project is refreshed
 * before the workspace file is looked up and opened with the same in-memory model.
 */
package cern.fesa.plugin.handlers;

import cern.fesa.controllayer.FesaConstants;
import cern.fesa.controllayer.FesaUtils;
import cern.fesa.controllayer.IFesaClassDocManagement;
import cern.fesa.model.FesaClass;
import cern.fesa.model.FesaClassDoc;
import cern.fesa.model.FesaException;
import cern.fesa.plugin.core.FesaPluginConfigurator;
import cern.fesa.plugin.editor.FesaClassDocEditor;
import cern.fesa.plugin.utils.FesaPluginUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

public class FesaGenerateDocumentation extends FesaBaseHandler {

	private static final Logger LOGGER = Logger.getLogger(FesaGenerateDocumentation.class);

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		super.execute(event);
		// The project of the class's file, whatever its name.
		IProject project = fesaFile.getProject();
		// Stays null until the doc directory is mapped to a workspace folder below.
		IFolder classDocFolder = null;
		try {
			File classFolder = FesaUtils.getClassDirectory(fesaFile.getLocation().toFile());
			FesaClass tmpFesaClass = (FesaClass) fesaDocument;
			String className = tmpFesaClass.getName();
			File docDirectory = FesaUtils.getDocDirectory(classFolder, className);
			LOGGER.info("Generating XML documentation file for " + className + " in " + docDirectory.getName());
			// Both branches map the directory to a workspace folder; the else branch first creates
			// it, and mkdir creates only that last level.
			if (docDirectory.exists()) {
				classDocFolder = FesaPluginUtils.transformFolder(docDirectory);
			} else {
				docDirectory.mkdir();
				classDocFolder = FesaPluginUtils.transformFolder(docDirectory);
			}
			IFesaClassDocManagement classDocManagement = FesaPluginConfigurator.getDefault().getFesaConfigurator()
					.getClassDocManagement();
			String fesaVersion = tmpFesaClass.getFesaVersion();
			FesaClassDoc classDoc = classDocManagement.createClassDoc(fesaVersion);
			// A null doc means the service built none for this version; that is logged and nothing
			// is written.
			if (classDoc != null) {
				classDoc.setDesignClassName(className);
				try {
					HashMap<String, String> replacements = new HashMap<String, String>();
					replacements.put("className", className);
					// The className parameter of the file name template is replaced; for a class
					// named Foo, its className placeholder becomes Foo.
					String classDocFileName = FesaUtils.replaceParameters(FesaConstants.FESA_CLASS_DOC_XML_NAME,
							replacements);
					IFile f = classDocFolder.getFile(classDocFileName);
					File file = f.getLocation().toFile();
					// An existing documentation file is never overwritten; that case is only
					// logged.
					if (!file.exists()) {
						FesaUtils.writeXMLDocument(classDoc.getXmlContent(), file);
						// The refresh has to come before the lookup below so the workspace knows
						// the file that was just written to disk.
						project.refreshLocal(IProject.DEPTH_INFINITE, null);
						if (file.exists()) {
							LOGGER.info("XML documentation base for FESA class " + className + " created.");
							IFile fileToOpen = ResourcesPlugin.getWorkspace().getRoot()
									.getFileForLocation(f.getLocation());

							// Only an accessible workspace file is opened in the editor; otherwise
							// the problem is logged.
							if (fileToOpen.isAccessible()) {
								IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
										.getActivePage();
								try {
									LOGGER.debug("Open file "+fileToOpen.getFullPath()+"in FESA class documentation editor");
									FesaClassDocEditor editor = (FesaClassDocEditor) IDE.openEditor(page, fileToOpen,FesaClassDocEditor.ID);
									// The editor is handed the same doc model that was just
									// written, which already carries the class name.
									editor.setTmpFesaModel(classDoc);
								} catch (PartInitException e) {
									LOGGER.error(e.getMessage());
								}
							}else {
								LOGGER.error("File " +fileToOpen.getName()+ " is not accessible.");
							}
						}
					} else {
						LOGGER.info("XML documentation base for FESA class " + className + " is already existing.");
					}
				} catch (IOException | TransformerFactoryConfigurationError | TransformerException | CoreException e) {
					LOGGER.error(e.getMessage());
				}
			} else {
				LOGGER.error("FESA class documentation for " + className + " could not be created. ");
			}
		} catch (FesaException e) {
			LOGGER.error(e.getMessage());
		}
		return null;
	}

}
