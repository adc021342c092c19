package cern.fesa.plugin.utils;

import cern.fesa.controllayer.FesaConfigurator;
import cern.fesa.controllayer.FesaConstants;
import cern.fesa.controllayer.FesaRepositoryConfigurator;
import cern.fesa.controllayer.FesaUtils;
import cern.fesa.controllayer.IFesaClassManagement;
import cern.fesa.controllayer.utils.FolderStructureBuilderUtils;
import cern.fesa.model.FesaClass;
import cern.fesa.model.FesaClassDoc;
import cern.fesa.model.FesaClassTemplate;
import cern.fesa.model.FesaDeployUnit;
import cern.fesa.model.FesaException;
import cern.fesa.model.FesaInstantiationClass;
import cern.fesa.model.FesaModel;
import cern.fesa.plugin.core.FesaPluginConfigurator;
import cern.fesa.plugin.core.FesaPluginConstants;
import cern.fesa.plugin.core.FesaPluginException;
import cern.fesa.plugin.editor.FesaClassEditor;
import cern.fesa.plugin.editor.FesaDeployUnitEditor;
import cern.fesa.plugin.editor.FesaInstantiationEditor;
import cern.fesa.plugin.view.FesaConsoleView;
import cern.fesa.plugin.view.FesaProblemsView;
import cern.fesa.repository.IFesaRepositoryManagement;
import cern.fesa.repository.SVNUtilities;
import cern.fesa.utils.ServiceLocator;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.apache.log4j.Logger;
import org.apache.xpath.XPathAPI;
import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.index.IIndexManager;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.make.core.IMakeTarget;
import org.eclipse.cdt.make.core.IMakeTargetManager;
import org.eclipse.cdt.make.core.MakeCorePlugin;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.equinox.security.storage.StorageException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.xsd.XSDElementDeclaration;
import org.springframework.util.Assert;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * Utility class for the FESA Eclipse plug-in
 */
public class FesaPluginUtils {	

	/**
	 * Logging facility
	 */
	private final static Logger LOGGER = Logger.getLogger(FesaPluginUtils.class);

	/**
	 * Extracts the DOM Document out of a IFile object
	 * @param file file
	 * @return the extracted DOM document
	 * @throws FesaException fesa exception
	 * @throws SAXException sax exception
	 * @throws IOException i/o error
	 */
	public static Document extractDOM(final IFile file) throws FesaException, SAXException, IOException {
		return FesaUtils.extractDOM(file.getLocation().toFile());
	}

	/**
	 * Shows an error message
	 * @param message message to be shown
	 */
	public static void showError(final String message) {
		// Null or empty messages show nothing. An SWTException, for example with no usable
		// display, is dropped, so calls from error paths do not fail a second time.
		try {
			if ((message != null) && (!message.isEmpty())) {
				MessageDialog.openError(PlatformUI.getWorkbench().getDisplay().getActiveShell(), "Error", message);
			}
		} catch (final SWTException ex) {
		}
	}

	/**
	 * Shows a message
	 * @param message message to be shown
	 */
	public static void showMessage(final String message) {
		if ((message != null) && (!message.isEmpty())) {
			MessageDialog.openInformation(PlatformUI.getWorkbench().getDisplay().getActiveShell(), "Info", message);
		}
	}

	/**
	 * Returns the FesaClass of the given project (if the project is a FESA project)
	 * @param project Eclipse project
	 * @return the Fesa Class of the project
	 * @throws FesaException FesaException
	 * @throws TransformerException Transformer Exception
	 * @throws IOException error reading the class document
	 * @throws SAXException error reading the class document
	 */
	public static FesaClass getProjectClass(IProject project) throws FesaException, TransformerException, IOException,
	SAXException {
		return getClass(project);
	}

	/**
	 * Validate a FESA Class folder
	 * @param folder folder
	 * @return <code>true</code> if the FESA project folder is valid<br/>
	 *         <code>false</code> if the Fesa project folder is not valid
	 * @throws FesaPluginException error with the validation
	 * @throws FesaException FESA exception for not valid FESA project
	 */
	public static boolean validateClassFolder(IFolder folder) throws FesaPluginException, FesaException {
		// The folder must be a direct child of a project. A nested folder or null is rejected
		// before any nature check.
		if ((folder == null) || !(folder.getParent() instanceof IProject)) {
			throw new FesaPluginException(FesaException.FESA_INVALID_CLASS_FOLDER);
		}
		return validateFESAProject((IProject) folder.getParent());
	}

	/**
	 * Validates that the project has the FESA class project nature
	 * @param project Eclipse project
	 * @return <code>true</code> if the project is a FESA class project
	 * @throws FesaException FESA exception for not real FESA project
	 */
	public static boolean validateFESAProject(IProject project) throws FesaException {
		// This either returns true or throws, so it never returns false. A missing nature and an
		// unreadable project give the same exception.
		try {
			IProjectNature nature = project.getNature(FesaPluginConstants.FESA_CLASSPROJECT_NATURE_ID);
			if (nature == null) {
				throw new FesaException(FesaPluginException.FESA_NOT_VALID_FESA_PROJECT, new String[] { project.getName() });
			}
		} catch (CoreException e) {
			LOGGER.error(e.getMessage(), e);
			throw new FesaException(FesaPluginException.FESA_NOT_VALID_FESA_PROJECT, new String[] { project.getName() });
		}
		return true;
	}

	/**
	 * Adds the build target, unless the project already has a target of that name. A target
	 * that can't be added is logged.
	 * @param container folder
	 * @param targetName target's name
	 * @param buildArguments build arguments
	 * @throws CoreException if the target couldn't be created
	 */
	public static void addTarget(final IContainer container, final String targetName, final String buildArguments)
			throws CoreException {
		IMakeTargetManager targetManager = MakeCorePlugin.getDefault().getTargetManager();
		// The project is looked up by the container's name, so the container must be the project
		// or carry the same name.
		IProject prj = ResourcesPlugin.getWorkspace().getRoot().getProject(container.getName());
		String[] builderIds = targetManager.getTargetBuilders(prj);

		if (builderIds != null && builderIds.length > 0) {
			// The target is created with the first available builder. Its name is the target name
			// and the arguments joined by a space, e.g. "all" and "-j4" give "all -j4".
			IMakeTarget target = targetManager.createTarget(prj, targetName + " " + buildArguments, builderIds[0]);
			target.setUseDefaultBuildCmd(false);
			target.setBuildAttribute(IMakeTarget.BUILD_TARGET, targetName);
			target.setBuildArguments(buildArguments);
			try {
				if (targetManager.findTarget(prj, target.getName()) == null) {
					targetManager.addTarget(prj, target);
				}
			} catch (CoreException e) {
				LOGGER.error(e.getMessage(), e);
			}
		} else {
			LOGGER.error("No C++ toolchain available.");
		}
	}

	/**
	 * Transforms an OS specific directory to an IFolder
	 * @param directory directory to be converted
	 * @return IFolder corresponding to the directory, null when no workspace folder is there
	 */
	public static IFolder transformFolder(final File directory) {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IPath location = Path.fromOSString(directory.getAbsolutePath());
		IContainer container = workspace.getRoot().getContainerForLocation(location);
		return container instanceof IFolder ? (IFolder) container : null;
	}
	
	/**
	 * Transforms an OS specific filename to an IFile
	 * @param file filename to be converted
	 * @return IFile corresponding to the filename
	 */
	public static IFile transformFile(final File file) {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IPath location = Path.fromOSString(file.getAbsolutePath());
		// getFileForLocation returns null when the location is not inside any workspace project.
		return workspace.getRoot().getFileForLocation(location);
	}

	/**
	 * Opens the FESA problems view
	 */
	public static void showProblemsView() {
		showView(FesaProblemsView.ID);
		focusView(FesaProblemsView.ID);
	}

	/**
	 * Opens a view by its ID
	 * @param ID ID of the view
	 */
	public static void showView(final String ID) {
		IWorkbenchWindow activeWorkbenchWindow;
		IWorkbenchPage activePage;

		try {
			activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			if (activeWorkbenchWindow != null) {
				activePage = activeWorkbenchWindow.getActivePage();
				// An open view is left untouched here, so focus does not move. focusView does the
				// activation.
				if ((activePage != null) && (activePage.findView(ID) == null)) {
					activePage.showView(ID, null, IWorkbenchPage.VIEW_VISIBLE);
				}
			}
		} catch (PartInitException partEx) {
			LOGGER.error(partEx.getMessage(), partEx);
		}
	}

	/**
	 * Focus on the specific view
	 * @param ID ID of the view
	 */
	public static void focusView(final String ID) {
		IWorkbenchWindow activeWorkbenchWindow;
		IWorkbenchPage activePage;

		try {
			activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			if (activeWorkbenchWindow != null) {
				activePage = activeWorkbenchWindow.getActivePage();
				// A view that is not open yet is only made visible. A view that is already open is
				// activated.
				if ((activePage != null) && (activePage.findView(ID) == null)) {
					activePage.showView(ID, null, IWorkbenchPage.VIEW_VISIBLE);
				} else if ((activePage != null) && (activePage.findView(ID) != null)) {
					activePage.showView(ID, null, IWorkbenchPage.VIEW_ACTIVATE);
				}
			}
		} catch (PartInitException partEx) {
			LOGGER.error(partEx.getMessage(), partEx);
		}
	}

	/**
	 * Get an opened view
	 * @param ID ID of the view
	 * @return a view part
	 */
	public static IViewPart getView(final String ID) {
		IWorkbenchWindow activeWorkbenchWindow;
		IWorkbenchPage activePage;

		activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (activeWorkbenchWindow != null) {
			activePage = activeWorkbenchWindow.getActivePage();
			if (activePage != null) {
				return activePage.findView(ID);
			}
		}

		return null;
	}

	/**
	 * Return an Eclipse project by its name
	 * @param projectName name of the project to be retrieved
	 * @return an IProject object representing the EclipseProject
	 */
	public static IProject retrieveProjectFromName(final String projectName) {
		// An empty name gives null. The returned handle may point to a project that does not
		// exist. A null name throws.
		if (!projectName.isEmpty()) {
			IWorkspace workspace = ResourcesPlugin.getWorkspace();
			IWorkspaceRoot root = workspace.getRoot();
			IProject projectHandle = root.getProject(projectName);
			return projectHandle;
		}
		return null;
	}

	/**
	 * Creates a FESA Class Project
	 * @param project project
	 * @param projectName projectName
	 * @param className Class Name
	 * @param fesaVersion FESA version
	 * @param classTemplate class template
	 */
	public static void createFesaClassProject(IProject project, String projectName, String className, String fesaVersion,
			FesaClassTemplate classTemplate) {
		try {
			IFolder projectFolder = null;
			// converts it to fesa class project
			CDTProjectUtils.convertToFesaClassProject(project);
			// The project gets the class nature first. Then the version is configured, before the
			// class model is created from the template.
			IFesaClassManagement classManager = FesaPluginConfigurator.getDefault().getFesaConfigurator().getClassManagement();
			LOGGER.debug("Template selected " + classTemplate.getPath() + File.separator + classTemplate.getFileName());
			// configure fesa version
			FesaPluginConfigurator.getDefault().getFesaConfigurator().configure(fesaVersion);
			// creates the model of the class
			File projectFile = project.getLocation().toFile();
			LOGGER.debug("Start creating the FESA class design for " + className + " in " + projectName);

			FesaClass fesaClass = classManager.createNewClassModel(classTemplate, fesaVersion, className, 0, 1, 0);
			projectFolder = project.getFolder(className);

			// create the model with the initial content
			File designDirectory = FesaUtils.getDesignDirectory(project.getLocation().toFile());
			File fesaClassFile = new File(designDirectory.getAbsolutePath() + File.separator
					+ fesaClass.getName() + FesaConstants.CLASS_EXTENSION);

			// create source folder and class structure folders
			LOGGER.debug("Creating FESA class folder structure...");
			FolderStructureBuilderUtils folderBuilder = ServiceLocator.getService(FolderStructureBuilderUtils.class);
			folderBuilder.createBaseClassStructure(projectFile.getParentFile(), projectName);
			LOGGER.debug("Class folder created for new FESA class " + projectName);

			// write the model to the specified location
			LOGGER.debug("Setting the contents to the design file " + fesaClassFile.getName());
			FesaUtils.writeXMLDocument(fesaClass.getXmlContent(), fesaClassFile);

			// refresh workspace
			project.refreshLocal(IResource.DEPTH_INFINITE, null);

			FesaConsoleView.getDefault().println(
					FesaPluginConfigurator.getMessage(FesaPluginConstants.CLASS_CREATED));
			// delete temporarily created project folder (class name) in the root folder
			if (projectFolder != null) {
				try {
					projectFolder.delete(true, null);
				} catch (CoreException e) {
					LOGGER.error(e.getMessage(), e);
				}
			}
			

		} catch (CoreException e) {
			LOGGER.error(e.getMessage(), e);
			FesaPluginUtils.showError(e.getMessage());
		} catch (FesaException e) {
			LOGGER.error(e.getMessage(), e);
			FesaPluginUtils.showError(e.getMessage());
		} catch (IOException e) {
			LOGGER.error(e.getMessage(), e);
			FesaPluginUtils.showError(e.getMessage());
		} catch (RuntimeException e) {
			LOGGER.error(e.getMessage(), e);
			FesaPluginUtils.showError(e.getMessage());
		} catch (TransformerFactoryConfigurationError e) {
			LOGGER.error(e.getMessage(), e);
			FesaPluginUtils.showError(e.getMessage());
		} catch (TransformerException e) {
			LOGGER.error(e.getMessage(), e);
			FesaPluginUtils.showError(e.getMessage());
		}
	}

	/**
	 * Opens the Design Editor for a FESA class file
	 * @param project FESA class project
	 * @param fesaClass FESA class to be opened
	 */
	public static void openFESAClassFileInEditor(final IProject project, final FesaClass fesaClass) {
		try {
			IFile classFile = getClassFile(project, fesaClass);
			LOGGER.debug("Opening the editor for " + classFile.getName());
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			FesaClassEditor editor = (FesaClassEditor) page.openEditor(new FileEditorInput(classFile),
					FesaClassEditor.ID);
			// The model is handed to the editor after it opens, so the editor is built from the
			// file first.
			editor.setTmpFesaModel(fesaClass);
		} catch (FesaException e) {
			LOGGER.error(e.getMessage());
		} catch (PartInitException e) {
			LOGGER.error(e.getMessage());
		}
	}

	/**
	 * Opens the Design Editor for a FESA deploy unit file
	 * @param project FESA class project
	 * @param deployUnit deploy unit to be opened
	 */
	public static void openFESADeployUnitFileInEditor(final IProject project, final FesaDeployUnit deployUnit) {
		try {
			IFile deployFile = getDeployUnitFile(project, deployUnit);
			LOGGER.debug("Opening the editor for " + deployFile.getName());
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			FesaDeployUnitEditor editor = (FesaDeployUnitEditor) page.openEditor(new FileEditorInput(deployFile),
					FesaDeployUnitEditor.ID);
			editor.setTmpFesaModel(deployUnit);
			// info message appended to console view
			FesaConsoleView.getDefault().println(
					FesaPluginConfigurator.getMessage(FesaPluginConstants.DEPLOY_UNIT_CREATED));
		} catch (FesaException e) {
			LOGGER.error(e.getMessage());
		} catch (PartInitException e) {
			LOGGER.error(e.getMessage());
		}
	}

	/**
	 * Is delivered the Navigator View object either by finding it or by creating it
	 * @return common navigator object
	 */
	public static CommonNavigator getNavigatorView() {
		CommonNavigator result = null;

		try {
			IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();

			if (activeWorkbenchWindow != null) {
				IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();

				if (activePage != null) {
					// The found or newly shown view is cast to CommonNavigator, so the configured
					// view id must belong to a navigator view. Null is returned when no window or
					// page is active.
					result = (CommonNavigator) activePage.findView(FesaPluginConstants.FESA_NAVIGATOR_VIEW_ID);
					if (result == null) {
						result = (CommonNavigator) activePage.showView(FesaPluginConstants.FESA_NAVIGATOR_VIEW_ID, null,
								IWorkbenchPage.VIEW_VISIBLE);
					}
				}
			}
		} catch (PartInitException partEx) {
			LOGGER.error(partEx.getMessage(), partEx);
		}
		return result;
	}

	/**
	 * Checks if project is a valid FESA project
	 * @param project Eclipse project
	 * @return true if project is valid fesa project
	 * @throws CoreException core exception
	 */
	public static boolean isFESAProject(final IProject project) throws CoreException {
		Pattern pattern = Pattern.compile(FesaPluginConstants.FESA_PROJECT_NAME_PATTERN);

		// Both the name pattern and one of the two FESA natures are required. A project with the
		// nature but a non-matching name is not a FESA project.
		if (pattern.matcher(project.getName()).matches()
				&& (project.hasNature(FesaPluginConstants.FESA_DEPLOYPROJECT_NATURE_ID) || project.hasNature(FesaPluginConstants.FESA_CLASSPROJECT_NATURE_ID))) {
			return true;
		}
		return false;
	}

	/**
	 * Checks if project is a FESA deploy unit project
	 * @param project Eclipse project
	 * @return <code>true</code> if project is a FESA deploy unit project<br/>
	 *         <code>false</code> otherwise
	 * @throws CoreException Core exception
	 */
	public static boolean isDeployUnitProject(final IProject project) throws CoreException {
		Pattern pattern = Pattern.compile(FesaPluginConstants.FESA_PROJECT_NAME_PATTERN);

		// The name pattern is required here too, not only the deploy-unit nature.
		if (pattern.matcher(project.getName()).matches() && (project.hasNature(FesaPluginConstants.FESA_DEPLOYPROJECT_NATURE_ID))) {
			return true;
		}
		return false;
	}

	/**
	 * Closes all open instance editors
	 */
	public static void closeInstanceEditors() {
		if (PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null) {
			IWorkbenchPage[] pages = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getPages();
			for (IWorkbenchPage page : pages) {
				IEditorReference[] references = page.getEditorReferences();
				for (IEditorReference r : references) {
					if (r.getId().equals(FesaInstantiationEditor.ID)) {
						page.closeEditor(r.getEditor(false), true);
					}
				}
			}
		}
	}

	/**
	 * Closes and reopens all open instance editors
	 */
	public static void closeOpenInstanceEditors() {
		if (PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null) {
			IWorkbenchPage[] pages = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getPages();
			for (IWorkbenchPage page : pages) {
				IEditorReference[] references = page.getEditorReferences();
				for (IEditorReference r : references) {
					if (r.getId().equals(FesaInstantiationEditor.ID)) {
						try {
							// The file is taken from the reference before the editor is closed, so
							// reopening does not depend on the closed editor.
							IFile file = ((IFileEditorInput) r.getEditorInput()).getFile();
							// Passing true saves the contents before closing if required.
							page.closeEditor(r.getEditor(false), true);
							page.openEditor(new FileEditorInput(file), FesaInstantiationEditor.ID);
						} catch (PartInitException e) {
							LOGGER.error(e.getMessage(), e);
						}
					}
				}
			}
		}
	}

	/**
	 * Closes all open class editors
	 */
	public static void closeClassEditors() {
		if (PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null) {
			IWorkbenchPage[] pages = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getPages();
			for (IWorkbenchPage page : pages) {
				IEditorReference[] references = page.getEditorReferences();
				for (IEditorReference r : references) {
					if (r.getId().equals(FesaClassEditor.ID)) {
						page.closeEditor(r.getEditor(false), true);
					}
				}
			}
		}
	}

	/**
	 * Yields the "/" delimited path of a model object
	 * @param object model object
	 * @return "/" delimited path of the model object
	 */
	public static String getPath(final EObject object) {
		// Only element declarations add a segment. Other model objects pass their parent's path
		// through unchanged, and the root yields "/".
		if (object.eContainer() != null) {
			String result = getPath(object.eContainer());
			if (object instanceof XSDElementDeclaration) {
				XSDElementDeclaration element = (XSDElementDeclaration) object;
				return result + "/" + element.getAliasName();
			}
			return result;
		}
		return "/";
	}

	/**
	 * Open wizard in Eclipse
	 * @param id wizard id
	 * @return IWorkbenchWizard
	 * @throws CoreException CoreException
	 */
	public static IWorkbenchWizard openWizard(final String id) throws CoreException {
		// The new, export and import registries are searched in that order, and the first match
		// wins. null means no registry knows the id.
		if (PlatformUI.getWorkbench().getNewWizardRegistry().findWizard(id) != null) {
			return PlatformUI.getWorkbench().getNewWizardRegistry().findWizard(id).createWizard();
		} else if (PlatformUI.getWorkbench().getExportWizardRegistry().findWizard(id) != null) {
			return PlatformUI.getWorkbench().getExportWizardRegistry().findWizard(id).createWizard();
		} else if (PlatformUI.getWorkbench().getImportWizardRegistry().findWizard(id) != null) {
			return PlatformUI.getWorkbench().getImportWizardRegistry().findWizard(id).createWizard();
		}
		return null;
	}

	/**
	 * Opens a video in the external browser
	 * @param videoFile video file
	 * @return always true
	 */
	public static boolean launchVideo(String videoFile) {
		try {
			// The URL is the lab's video host followed by the lab's path for this video. Any
			// failure, including a malformed URL, is only logged and the method still returns
			// true.
			String url = FesaConfigurator.getInstance().getLabConfigurator().getVideoHostURL()
					+ FesaConfigurator.getInstance().getLabConfigurator().getVideo(videoFile);
			PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(new URL(url));
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		return true;
	}

	/**
	 * Get a FESA class project in Eclipse workspace
	 * @param project eclipse project
	 * @param fesaClass FESA class
	 * @return the class file
	 * @throws FesaException FESA Exception
	 */
	public static IFile getClassFile(final IProject project, final FesaClass fesaClass) throws FesaException {
		File designFolder = FesaUtils.getDesignDirectory(project.getLocation().toFile());
		File design = new File(designFolder.getAbsolutePath() + File.separator + fesaClass.getName() + FesaConstants.CLASS_EXTENSION);
		return transformFile(design);
	}

	/**
	 * Get a FESA deploy unit in Eclipse workspace
	 * @param project eclipse project
	 * @param fesaDeployUnit FESA deploy unit
	 * @return the deploy file
	 * @throws FesaException FESA Exception
	 */
	public static IFile getDeployUnitFile(IProject project, FesaDeployUnit fesaDeployUnit) throws FesaException {
		File designFolder = FesaUtils.getDesignDirectory(project.getLocation().toFile());
		File design = new File(designFolder.getAbsolutePath() + File.separator + fesaDeployUnit.getDeployUnitName()
				+ FesaConstants.DEPLOY_EXTENSION);
		return transformFile(design);
	}
	
	/**
	 * Delay execution
	 * @param waitTime time to wait in seconds
	 */
	public static void delay(final long waitTime) {
		Display display = Display.getCurrent();
		if (display != null) {
			// The wait is given in seconds, so 2 becomes 2000 ms. Events keep being dispatched
			// during the wait so the UI stays responsive. Off the UI thread Display.getCurrent()
			// is null and the method returns at once without waiting.
			long endTime = System.currentTimeMillis() + waitTime * 1000;
			while (System.currentTimeMillis() < endTime) {
				if (!display.readAndDispatch())
					display.sleep();
			}
			display.update();
		}
	}

	/**
	 * Generates the xml include tag with nested fallbacks for the given links
	 * @param docTemp document used to create the elements
	 * @param hrefList links to include, the first one is tried first
	 * @return the include element or <code>null</code> if the list is empty
	 */
	public static Element generateInclude(final Document docTemp, final List<String> hrefList) {
		Element xsiInclude = null;
		Element fallback = null;
		Element lastFallback = null;

		// An empty list yields null and no element is created in the document.
		if (hrefList.size() == 0) {
			return xsiInclude;
		} else{
			Element fallbackLast = docTemp.createElement("xi:fallback");
			Text textFallBack = docTemp.createTextNode("Impossible to retrieve the scheduling view");
			fallbackLast.appendChild(textFallBack);
			lastFallback = fallbackLast;
			
			if(hrefList.size() > 1) {
				// The links are wrapped from the last one back to the first, so each fallback
				// holds the include for the next link. For ["a", "b", "c"] the result is
				// include(a) > fallback > include(b) > fallback > include(c) > fallback with the
				// message text. With one link, the include holds only the message fallback.
				for (int i = hrefList.size() - 1; i > 0; i--) {
					fallback = docTemp.createElement("xi:fallback");
					Element includeFullPath = docTemp.createElement("xi:include");
					includeFullPath.setAttribute("xmlns:xi", "http://www.w3.org/2001/XInclude");
					includeFullPath.setAttribute("href", hrefList.get(i));
					includeFullPath.appendChild(lastFallback);
					fallback.appendChild(includeFullPath);
					lastFallback = fallback;
				}
			}
			xsiInclude = docTemp.createElement("xi:include");
			xsiInclude.setAttribute("xmlns:xi", "http://www.w3.org/2001/XInclude");
			xsiInclude.setAttribute("href", hrefList.get(0));
			xsiInclude.appendChild(lastFallback);
			return xsiInclude;
		}
	}

	/**
	 * Retrieve Eclipse project from workspace
	 * @param projectName project name to be retrieved
	 * @return Eclipse project
	 * @throws CoreException core exception
	 */
	public static IProject getProjectFromWorkspace(final String projectName) throws CoreException {
		// make sure ResourcesPlugin is initialized
		ResourcesPlugin.getPlugin();

		IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();

		for (IProject p : projects) {
			// isOpen is tested first because hasNature throws a CoreException on a closed project.
			// Only open class or deploy-unit projects with exactly this name are returned.
			// Otherwise the result is null.
			if (p.isOpen() && (p.hasNature(FesaPluginConstants.FESA_CLASSPROJECT_NATURE_ID) || p.hasNature(FesaPluginConstants.FESA_DEPLOYPROJECT_NATURE_ID))
					&& p.getName().equals(projectName)) {
				return p;
			}
		}
		return null;
	}

	/**
	 * Retrieve the location of the Eclipse workspace
	 * @return absolute path to the workspace
	 */
	public static String getWorkspaceLocation() {
		// make sure ResourcesPlugin is initialized
		ResourcesPlugin.getPlugin();
		String path = ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString();

		// An empty location string is reported as null.
		if (!path.isEmpty()) {
			return path;
		}
		return null;
	}

	/**
	 * Show wizard in non blocking mode
	 * @param wizard wizard to be displayed
	 * @return wizard dialog
	 */
	public static WizardDialog showDialogNonBlocking(final IWorkbenchWizard wizard) {
		WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getDisplay().getActiveShell(), wizard);
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}
	/**
	 * Open an instance editor
	 * @param file input file for the instance editor
	 * @return the instance editor
	 * @throws PartInitException part init exception for failed initialization of the editor
	 */
	public static FesaInstantiationEditor openInstanceEditor(IFile file) throws PartInitException{
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		FesaInstantiationEditor editor = (FesaInstantiationEditor) page.openEditor(new FileEditorInput(file), FesaInstantiationEditor.ID);
		return editor;
	}
	
	/**
	 * Open a class editor
	 * @param file  input file for the class editor
	 * @return the class editor
	 * @throws PartInitException part init exception for failed initialization of the editor
	 */
	public static FesaClassEditor openClassEditor(IFile file) throws PartInitException {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		FesaClassEditor editor = (FesaClassEditor) page.openEditor(new FileEditorInput(file), FesaClassEditor.ID);
		return editor;
	}
	/**
	 * Launch the C++ Indexer
	 * @param project Eclipse project 
	 */
	public static void launchCDTIndexer(IProject project) {
		IIndexManager indexMgr;
		ICProject cProject;

		if (project.isAccessible()) {
			indexMgr = CCorePlugin.getIndexManager();
			cProject = CoreModel.getDefault().getCModel().getCProject(project.getName());
			// Reindexing is started only for a project that is already indexed and only while the
			// indexer is idle. Otherwise the call does nothing.
			if (indexMgr.isProjectIndexed(cProject) && indexMgr.isIndexerIdle()) {
				indexMgr.reindex(cProject);
				LOGGER.debug("Launch C++-Indexer for project " + project.getName());
			}
		}
	}
	
	/**
	 * Refresh data for directory
	 * @param directory directory where data is loaded
	 * @throws FesaException exception is thrown 
	 */
	public static void refreshDirectory(final File directory) throws FesaException {
		// The project is resolved from the directory's last name segment, so the directory name
		// must equal the project name.
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(directory.getName());
		
		try {
			project.refreshLocal(IResource.DEPTH_INFINITE, null);
			LOGGER.debug("Refresh directory " + directory.getName());
		} catch (CoreException e) {
			throw new FesaException(e.getMessage());
		}
	}
	
	/**
	 * Refresh the FESA Workspace
	 */
	public static void refreshWorkspace() {
		try {
			ResourcesPlugin.getWorkspace().getRoot().refreshLocal(IResource.DEPTH_INFINITE, null);
		} catch (CoreException e) {
			LOGGER.error(e.getMessage());
		}
	}
	
	/**
	 * Remove project from workspace
	 * @param project project to be removed
	 */
	public static void removeProjectFromWorkspace(final IProject project) {
		try {
			project.delete(true, null);
		} catch (CoreException e) {
			LOGGER.error(e.getMessage());
		}
	}
	
	/**
	 * Import an existing project into the workspace
	 * @param projectPath project path to be imported
	 * @return imported project
	 */
	public static IProject importExistingProject(final String projectPath) {
		IProject project = null;
		String projectFileLocation = projectPath + File.separator + ".project";
		File projectFile = new File(projectFileLocation);
		
		// Without a .project file at the path, nothing is imported and null is returned.
		if (projectFile.exists()) {
			IProjectDescription description;
			try {
				description = ResourcesPlugin.getWorkspace().loadProjectDescription(new Path(projectFileLocation));
				project = ResourcesPlugin.getWorkspace().getRoot().getProject(description.getName());
				project.create(description, null);
				project.open(null);
			} catch (CoreException e) {
				LOGGER.error(e.getMessage());
			}
		}
		return project;
	}
	
	/**
	 * Check if the current FESA class project alredy exists in the workspace
	 * @param newProjectName new FESA class name
	 * @return <code>true</code> if the project alredy exists<br/>
	 *         <code>false</code> if the project can be created
	 */
	public static boolean checkProjectsInWorkspace(String newProjectName) {
		for (IProject p : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			// Only open projects count. A closed project with the same name does not block
			// creation.
			if (p.isOpen() && p.getName().equals(newProjectName)) {
				LOGGER.error(newProjectName + " already exists in workspace.");
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Check if the current FESA class project already exists in the repository
	 * @param projectName new Fesa class project name
	 * @param natureID specifies nature ID to identify Class or Deploy un it class
	 * @return <code>true</code> if the project exists in the current repository<br/>
	 *         <code>false</code> if the project does not exists in the current repository
	 */
	public static boolean checkProjectInRepository(String projectName, String natureID) {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
		
		if (!project.equals(null)) {
			String repositoryURL = "";
			try {
				// The class or deploy-unit repository is chosen by the argument, as the project
				// need not exist yet. With neither, the URL stays empty and only the project name
				// is checked.
				if (natureID.equals(FesaPluginConstants.FESA_CLASSPROJECT_NATURE_ID)) {
					repositoryURL = FesaConfigurator.getInstance().getLabConfigurator().getSVNrepoClass();
				} else if (natureID.equals(FesaPluginConstants.FESA_DEPLOYPROJECT_NATURE_ID)) {
					repositoryURL = FesaConfigurator.getInstance().getLabConfigurator().getSVNrepoDeployUnit();
				}
				LOGGER.debug("Check whether project " + projectName + " exists in repository " + repositoryURL);
				return checkIfProjectExistsInRepository(repositoryURL + "/" + projectName);
			} catch (FesaException e) {
				LOGGER.error(e.getMessage());
			}
		}
		return false;
	}
	
	/**
	 * Check whether the current class project exists in the current SVN repository
	 * @param repositoryURL URL of the repository
	 * @return <code>true</code> if the project exists in repository<br/>
	 *         <code>false</code> if the project does not exists in repository
	 * @throws FesaException exception is thrown
	 */
	public static boolean checkIfProjectExistsInRepository(String repositoryURL) throws FesaException {
		FesaRepositoryConfigurator fesaRepositoryConfigurator = FesaPluginConfigurator.getDefault().getFesaConfigurator().getRepositoryConfigurator();
		String login = fesaRepositoryConfigurator.getLogin();
		String password = fesaRepositoryConfigurator.getPassword();
		
		if (password == null || password.length() == 0) {
			// When the configurator has no password, secure storage is read with "" as the
			// default, so an entry that is missing or unreadable leaves the repository unqueried
			// and the method returns false.
			final ISecurePreferences root = SecurePreferencesFactory.getDefault();
			final ISecurePreferences node = root.node(FesaPluginConfigurator.PLUGIN_ID);
			try {
				password = node.get(FesaPluginConstants.REPOSITORY_PASSWORD, "");
			} catch (StorageException e) {
				LOGGER.error(e);
			}
		}
		if (password != null && password.length() > 0) {
			try {
				return SVNUtilities.checkProjectInRepository(repositoryURL, login, password);
			} catch (FesaException e) {
				throw e;
			}
		}
		return false;
	}
	
	/**
	 * Configure SVN ignore settings for each new class project
	 * @param project new FESA class project
	 * @throws FesaException exception is thrown
	 */
	public static void configureSVNIgnoreSettings(IProject project) throws FesaException {
		LOGGER.debug("Configure SVN ignore settings for project " + project.getName());
		IFesaRepositoryManagement fesaRepositoryManagement = FesaConfigurator.getInstance().getRepositoryManagement();
		String path = ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString() + File.separator + project.getName();
		List<String> ignoredDirectories = FesaConfigurator.getInstance().getLabConfigurator().getSVNignoreDirectories();
		String ignored = "";
		
		// With a lab list such as ["bin", "build"], the text becomes
		// "bin\nbuild\nMakefile\nMakefile.dep". The Makefile entries are added only when the lab
		// list is not empty.
		if (!ignoredDirectories.isEmpty()) {
			for (String dir : ignoredDirectories) {
				ignored += dir;
				ignored += "\n"; 
			}
			ignored += "Makefile\n";
			ignored += "Makefile.dep";
			if (!ignored.isEmpty()) {
				fesaRepositoryManagement.add2SVNIgnore(new File(path + File.separator + ignored));
			}
		}
	}
	
	/**
	 * Retrieve actual FESA version configured for Class or Deploy Unit
	 * @param project Eclipse project
	 * @return FESA version for current project
	 */
	public static String retrieveFesaVersionFromProject(IProject project) {
		String fesaVersion = "";
		File designFile;
		String path;
		
		if (project.exists() && project.isAccessible()) {
			try {
				if (project.hasNature(FesaPluginConstants.FESA_CLASSPROJECT_NATURE_ID)) {
					// The design file is expected at <project>/<src dir>/<project name><class
					// extension>, so the project name must equal the class name. The version stays
					// "" when the file, the document or the configured XPath node is missing.
					path = project.getLocation().toOSString() + File.separator + FesaConstants.FESA_SRC_DIRECTORY + File.separator + project.getName() + FesaConstants.CLASS_EXTENSION;
					designFile = new File(path);
					Document doc = retrieveXMLDocumentFromFile(designFile);
					
					if (designFile.exists()) {
						String xpath = FesaConfigurator.getInstance().getFesaVersion();
						
						if (doc != null) {
							Node node = XPathAPI.selectSingleNode(doc.getDocumentElement(), xpath);
							if (node != null) {
								fesaVersion = node.getTextContent();
							}
						}
					}
				} else if (project.hasNature(FesaPluginConstants.FESA_DEPLOYPROJECT_NATURE_ID)) {
					path = project.getLocation().toOSString() + File.separator + FesaConstants.FESA_SRC_DIRECTORY + File.separator + project.getName() + FesaConstants.DEPLOY_EXTENSION;
					designFile = new File(path);
					
					if (designFile.exists()) {
						String xpath = FesaConfigurator.getInstance().getDeployUnitFesaVersionElement();
						Document doc = retrieveXMLDocumentFromFile(designFile);
						if (doc != null) {
							Node node = XPathAPI.selectSingleNode(doc.getDocumentElement(), xpath);
							if (node != null) {
								fesaVersion = node.getTextContent();
							}
						}
					}
				}
			} catch (CoreException e) {
				LOGGER.error(e.getMessage());
			} catch (TransformerException e) {
				LOGGER.error(e.getMessage());
			}
		}
		// An empty string, not null, means no version was found or the project has neither nature.
		return fesaVersion;
	}
	
	/**
	 * Retrieve the DOM-Document from a file which holds the given absolute path 
	 * @param file entry file
	 * @return entry document or <code>null</code> if document not available
	 */
	public static Document retrieveXMLDocumentFromFile(File file) {
		if (file.exists()) {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			Document doc = null;
			
			try {
				// do not resolve external entities
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				dbf.setExpandEntityReferences(false);
				DocumentBuilder db = dbf.newDocumentBuilder();
				// Parse and I/O errors are logged and the method returns null, the same as for a
				// missing file.
				doc = db.parse(file);
			} catch (ParserConfigurationException e) {
				LOGGER.error(e.getMessage());
			} catch (SAXException e) {
				LOGGER.error(e.getMessage());
			} catch (IOException e) {
				LOGGER.error(e.getMessage());
			}
			return doc;
		}
		return null;
	}
	
	/**
	 * Return FESA class from project
	 * @param classProject FESA class project where to retrieve class
	 * @return Return FESA class from the project
	 * @throws FesaException exception is thrown
	 * @throws TransformerException transformation error
	 * @throws IOException error reading the class document
	 * @throws SAXException error reading the class document
	 */
	public static FesaClass getClass(final IProject classProject) throws FesaException, TransformerException,
			IOException, SAXException {
		FesaClass result = null;
		File designDirectory = new File(classProject.getLocation().toOSString() + File.separator
				+ FesaConstants.FESA_SRC_DIRECTORY);
		FilenameFilter designFileFilter = new FilenameFilter() {
			@Override
			public boolean accept(final File dir, final String name) {
				String lowercaseName = name.toLowerCase();

				if (lowercaseName.endsWith(FesaConstants.CLASS_EXTENSION)) {
					return true;
				} else {
					return false;
				}
			}
		};
		
		// The filter compares the lower-cased name with the extension. listFiles gives no defined
		// order, so with several design files it is not fixed which one is loaded. A missing
		// directory makes listFiles return null and the result stays null.
		File[] fesaDesigns = designDirectory.listFiles(designFileFilter);
		if (fesaDesigns != null && fesaDesigns.length != 0) {
			// The first matching file is parsed, and the parsed document becomes the class's XML
			// content.
			Document doc = FesaUtils.extractDOM(fesaDesigns[0]);
			FesaClass fesaClass = new FesaClass();
			fesaClass.setXmlContent(doc);
			result = fesaClass;
		}
		return result;
	}	
	
	/**
	 * retrieve all classes in the Eclipse workspace that are valid FESA classes
	 * @param workspaceDirectory directory of the Eclipse workspace
	 * @return the list of classes located in the workspace
	 * @throws FesaException error loading the class
	 * @throws TransformerException translation error
	 * @throws IOException error reading the class document
	 * @throws SAXException error reading the class document
	 * @throws CoreException error getting class project from workspace
	 */
	public static List<FesaClass> getClassesInWorkspace(final File workspaceDirectory) throws FesaException,
			TransformerException, IOException, SAXException, CoreException {
		Assert.notNull(workspaceDirectory, "The workspace directory cannot be null");
		List<FesaClass> result = new ArrayList<FesaClass>();
		IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		
		if (projects == null) {
			return result;
		}
		
		// Closed projects are skipped before hasNature, which throws for closed projects. Any read
		// error in one project aborts the whole listing instead of skipping that project.
		for (IProject project : projects) {
			if (project.isOpen() && project.hasNature(FesaPluginConstants.FESA_CLASSPROJECT_NATURE_ID)) {
				FesaClass aClass = getClass(project);
				if (aClass != null) {
					result.add(aClass);
				}
			}
		}
		return result;
	}
	
	public static String readFile(String path, Charset encoding) throws IOException {
		// The whole file is read into memory and decoded with the given charset.
		byte[] encoded = Files.readAllBytes(Paths.get(path));
		return encoding.decode(ByteBuffer.wrap(encoded)).toString();
	}
	
	public static FesaModel initializeFesaDocument(String path) {
		try {
			IPath p = new Path(path);
			IFile file = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(p);
			LOGGER.debug("Initialize FESA document from file: " + path);
			String content = readFile(path, StandardCharsets.UTF_8);
			Document doc = null;
			
			// An empty file leaves doc null, so a model of the matching type is returned without
			// XML content instead of failing.
			if (!content.isEmpty()) {
				doc = FesaUtils.extractDOM(content, file.getLocation().toFile().getAbsolutePath());
				LOGGER.debug("Content read for " + path);
			}
			
			// The model type is chosen by a substring test on the path, in this order: class,
			// deploy unit, instance, class documentation. A path that matches several extensions
			// gets the first one.
			if (path.contains(FesaConstants.CLASS_EXTENSION)) {
				LOGGER.debug("FESA class document in " + path);
				FesaClass fesaClass = new FesaClass();
				if (doc != null) {
					fesaClass.setXmlContent(doc);
				}
				return fesaClass;
			} else if (path.contains(FesaConstants.DEPLOY_EXTENSION)) {
				LOGGER.debug("FESA deploy-unit document in " + path);
				FesaDeployUnit fesaDeployUnit = new FesaDeployUnit();
				if (doc != null) {
					fesaDeployUnit.setXmlContent(doc);
				}
				return fesaDeployUnit;
			} else if (path.contains(FesaConstants.INSTANTIATE_EXTENSION)) {
				LOGGER.debug("FESA instance document in " + path);
				FesaInstantiationClass fesaInstance = new FesaInstantiationClass();
				if (doc != null) {
					fesaInstance.setXmlContent(doc);
				}
				return fesaInstance;
			} else if (path.contains(FesaConstants.CLASS_DOC_EXTENSION)) {
				LOGGER.debug("FESA class documentation document in " + path);
				FesaClassDoc fesaDoc = new FesaClassDoc();
				if (doc != null) {
					fesaDoc.setXmlContent(doc);
				}
				return fesaDoc;
			}
		} catch (IOException | SAXNotRecognizedException | SAXNotSupportedException | FesaException
				| TransformerException e) {
			LOGGER.error(e.getMessage());
		}
		// This is reached both for a path that has none of the known extensions and after a logged
		// read or parse error. The caller gets null in either case.
		LOGGER.debug("No valid FESA document in path: " + path);
		return null;
	}
	
	public static FesaModel getFesaDocumentFromSelection(final IStructuredSelection selection) {
		FesaModel fesaDocument = null;
		
		if (selection != null) {
			Object obj = selection.getFirstElement();
			// The adapter manager is asked first. The element's own getAdapter is used only when
			// that gives nothing.
			IFile file = Platform.getAdapterManager().getAdapter(obj, IFile.class);
			if (file == null && obj instanceof IAdaptable) {
				file = ((IAdaptable) obj).getAdapter(IFile.class);
			}
			
			if (file != null) {
				try {
					IProject p = file.getProject();
					
					if (!FesaPluginUtils.isFESAProject(p)) {
						throw new FesaPluginException(FesaPluginException.FESA_NOT_VALID_FESA_PROJECT);
					}
					
					// The path is built from the workspace root location plus the resource's full
					// path, so it holds only for projects located inside the workspace directory.
					String path = getWorkspaceLocation() + File.separator + file.getFullPath().toOSString();
					LOGGER.debug("Initialize from file: " + path);
					fesaDocument = initializeFesaDocument(path);
				} catch (CoreException | FesaException e) {
					LOGGER.error(e.getMessage());
				}
			}
		} else {
			LOGGER.error("No valid selection available.");
		}
		return fesaDocument;
	}

	public static String getFesaDocumentPathFromSelection(final IStructuredSelection selection) {
		String fesaDocumentPath = null;
		
		if (selection != null) {
			Object obj = selection.getFirstElement();
			IFile file = Platform.getAdapterManager().getAdapter(obj, IFile.class);
			if (file == null && obj instanceof IAdaptable) {
				file = ((IAdaptable) obj).getAdapter(IFile.class);
			}

			if (file != null) {
				try {
					IProject p = file.getProject();
					
					if (!FesaPluginUtils.isFESAProject(p)) {
						throw new FesaPluginException(FesaPluginException.FESA_NOT_VALID_FESA_PROJECT);
					}

					fesaDocumentPath = getWorkspaceLocation() + File.separator + file.getFullPath().toOSString();
					LOGGER.debug("File path: " + fesaDocumentPath);
				} catch (CoreException | FesaException e) {
					LOGGER.error(e.getMessage());
				}
			}
		} else {
			LOGGER.error("No valid selection available.");
		}
		return fesaDocumentPath;
	}

	public static void navigateToLine(final IFile file, final Integer line) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put(IMarker.LINE_NUMBER, line);
		IMarker marker = null;
		
		try {
			// The marker exists only to carry the line number to IDE.openEditor. The finally block
			// deletes it again, whether or not the editor opened.
			marker = file.createMarker(IMarker.TEXT);
			marker.setAttributes(map);
			try {
				IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), marker, true);
			} catch (PartInitException e) {
				LOGGER.error(e.getMessage());
			}
		} catch (CoreException e) {
			LOGGER.error(e.getMessage());
		} finally {
			try {
				if (marker != null) {
					marker.delete();
				}
			} catch (CoreException e) {
				LOGGER.error(e.getMessage());
			}
		}
	}
}
