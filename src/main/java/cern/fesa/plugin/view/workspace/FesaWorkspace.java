package cern.fesa.plugin.view.workspace;

import cern.fesa.controllayer.FesaConstants;
import cern.fesa.controllayer.FesaUtils;
import cern.fesa.plugin.core.FesaPluginConstants;
import cern.fesa.plugin.utils.CppIndexerUtils;
import cern.fesa.plugin.utils.DirectoryFilter;
import cern.fesa.plugin.utils.FesaPluginUtils;
import cern.fesa.plugin.utils.FileFilter;
import cern.fesa.plugin.view.workspace.model.FesaFile;
import cern.fesa.plugin.view.workspace.model.FesaProject;
import cern.fesa.plugin.view.workspace.model.Model;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.ViewPart;

/**
 * View showing the FESA projects of the workspace and their files.
 * 
 * @see FesaWorkspaceContentProvider
 * @see FesaWorkspaceLabelProvider
 * @see ViewPart
 */
public class FesaWorkspace extends ViewPart {

    /**
     * The id of the View as used in Eclipse
     */
    public static String ID = "cern.fesa.plugin.views.workspace.workspaceView";

    /**
     * {@link Logger}.
     */
    private static final Logger LOGGER = Logger.getLogger(FesaWorkspace.class);

    /**
     * The tree viewer which handles the view.
     */
    protected TreeViewer treeViewer;

    /**
     * Provides labels for the tree items.
     */
    protected FesaWorkspaceLabelProvider labelProvider;

    /**
     * {@link IWorkspace} represents the workspace which manages the resources of all projects
     * contained in it.
     */
    private IWorkspace workspace = ResourcesPlugin.getWorkspace();

    /**
     * Special case of a FesaProject: This top level item of the tree contains all fesa items which
     * are present in the current workspace.
     */
    private FesaProject root = new FesaProject();

    /**
     * The menu displayed when right-clicking on the view.
     */
    private MenuManager manager = new MenuManager("", "1");

    /**
     * Rescans the workspace on its changes; removed when the view is disposed.
     */
    private IResourceChangeListener resourceListener;

    /**
     * Creates the tree viewer of the view.
     * 
     * @param parent the parent of the new control {@inheritDoc}
     */
    @Override
    public void createPartControl(Composite parent) {
        // The parent gets a single column, so the tree below fills the whole view.
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        layout.verticalSpacing = 2;
        layout.marginWidth = 0;
        layout.marginHeight = 2;
        parent.setLayout(layout);

        GridData layoutData = new GridData();
        layoutData.grabExcessHorizontalSpace = true;
        layoutData.horizontalAlignment = SWT.FILL;

        treeViewer = new TreeViewer(parent);
        treeViewer.setContentProvider(new FesaWorkspaceContentProvider());

        labelProvider = new FesaWorkspaceLabelProvider();
        treeViewer.setLabelProvider(labelProvider);
        // Hash lookup makes the viewer find elements by equals and hashCode of the model objects.
        treeViewer.setUseHashlookup(true);

        layoutData = new GridData();
        layoutData.grabExcessHorizontalSpace = true;
        layoutData.grabExcessVerticalSpace = true;
        layoutData.horizontalAlignment = SWT.FILL;
        layoutData.verticalAlignment = SWT.FILL;
        treeViewer.getControl().setLayoutData(layoutData);

        // This must run after the viewer and label provider exist, because it sets the viewer
        // input and the later steps attach to the tree control.
        findProjectsInWorkspace();
        contextMenu(); // context menu for displaying and handling right mouse button
        addMouseListener(); // button on the mouse settings
        // The listener is registered last, since its callback rebuilds the tree through the viewer
        // created above.
        addResourceChangedListener(); // resource changed listener setting
    }

    /**
     * Updates the view whenever a resource of the workspace changes.
     */
    private void addResourceChangedListener() {
        // Any workspace change, on whatever thread it is reported, triggers a full rescan;
        // update() moves that work onto the UI thread.
        workspace.addResourceChangeListener(resourceListener = new IResourceChangeListener() {

            @Override
            public void resourceChanged(IResourceChangeEvent event) {
                LOGGER.debug("Update FESA Workspace View.");
                update();
            }
        });
    }

    /**
     * Adds a mouse listener to the FESA Explorer. A right mouse button press shows the context
     * menu, a double-click opens the selected files.
     */
    private void addMouseListener() {
        treeViewer.getTree().addMouseListener(new MouseListener() {

            @Override
            public void mouseUp(MouseEvent e) {
            }

            @Override
            public void mouseDown(MouseEvent e) {
                // Button 3 is the right mouse button in SWT.
                if (e.button == 3) { // display popup menu
                    manager.setVisible(true);
                }
            }

            // Double-click action
            @Override
            public void mouseDoubleClick(MouseEvent e) {
                IStructuredSelection selection =
                        (IStructuredSelection) treeViewer.getSelection();

                Iterator<Model> iterator = selection.iterator();
                while (iterator.hasNext()) {
                    Object domain = iterator.next();
                    // For a FesaFile the label is its file name; for a FesaProject it is its
                    // folder or an empty string.
                    String file = labelProvider.getText(domain);

                    if (domain instanceof FesaFile) {
                        String path = ((FesaFile) domain).fullPath();
                        // The file name is appended to the node's path to form the absolute path
                        // passed to openFileInEditor.
                        String path2File = path + File.separator + file; // add file name
                        openFileInEditor(path2File);
                    }

                    // FesaProject also models folder nodes, so a double-click on any of them
                    // toggles its expansion by one level.
                    if (domain instanceof FesaProject) { // used for directories
                        // toggle the expansion of the item by one level
                        if (treeViewer.getExpandedState(domain)) {
                            treeViewer.collapseToLevel(domain, 1);
                        } else {
                            treeViewer.expandToLevel(domain, 1);
                        }
                        refresh();
                        treeViewer.update(domain, null);

                        // check whether it is a class or a deploy project and open the file in the
                        // editor
                        String path2File = workspace.getRoot().getLocation().toOSString()
                                + ((FesaProject) domain).fullPath() + File.separator
                                + FesaConstants.FESA_SRC_DIRECTORY + File.separator
                                + ((FesaProject) domain).projectName();
                        // The path is workspace location + project full path + source directory +
                        // project name, followed by the class or deploy extension. Nodes of any
                        // other type open nothing.
                        if (((FesaProject) domain).getProjectType()
                                .equals(FesaPluginConstants.FESA_CLASSPROJECT_NATURE_ID)) {
                            path2File += FesaConstants.CLASS_EXTENSION;
                            openFileInEditor(path2File);
                        } else if (((FesaProject) domain).getProjectType()
                                .equals(FesaPluginConstants.FESA_DEPLOYPROJECT_NATURE_ID)) {
                            path2File += FesaConstants.DEPLOY_EXTENSION;
                            openFileInEditor(path2File);
                        }
                    }
                }
            }
        });
    }

    /**
     * Creates the context menu of the view and its actions.
     */
    private void contextMenu() {
        // Register menu for extension.
        manager.add(new GroupMarker("additions"));
        // The menu is attached and registered before the actions are added, so contributions from
        // other plug-ins go into the "additions" group ahead of the actions below.
        treeViewer.getControl().setMenu(manager.createContextMenu(treeViewer.getControl()));
        getSite().registerContextMenu(manager, treeViewer);

        // - create actions which should be available for specific FESA Explorer objects
        // if right-clicking at the respective tree item
        manager.add(new Action("Fix CPP Project Settings") {

            @Override
            public void run() {
                ISelection s = treeViewer.getSelection();
                // Only the first selected element is acted on; further selected items are ignored.
                if (!s.isEmpty()) {
                    if (s instanceof IStructuredSelection) {
                        IStructuredSelection selection = (IStructuredSelection) s;
                        Object o = selection.getFirstElement();
                        if (o instanceof FesaProject) {
                            FesaProject fp = (FesaProject) o;
                            LOGGER.debug(
                                    "Fix CPP project settings of project " + fp.projectName());
                            configureAndRunCPPIndexer(fp.projectName(), fp.getFesaVersion());

                        } else if (o instanceof FesaFile) {
                            FesaFile f = (FesaFile) o;
                            LOGGER.debug(
                                    "Fix CPP project settings of project " + f.projectName());
                            configureAndRunCPPIndexer(f.projectName(), f.getFesaVersion());
                        }
                    }
                }
            }
        });

        manager.add(new Action("Refresh") {

            @Override
            public void run() {
                update();
            }
        });

        manager.add(new Action("Delete") { // delete files or projects

            @Override
            public void run() {
                ISelection s = treeViewer.getSelection();
                if (!s.isEmpty()) {
                    if (s instanceof IStructuredSelection) {
                        IStructuredSelection selection = (IStructuredSelection) s;
                        Object o = selection.getFirstElement();
                        // delete file
                        if (o instanceof FesaFile) {
                            // The node is removed from the model, the file is deleted through
                            // java.io.File, and the tree is then rebuilt from disk.
                            IFile fileToDelete = workspace.getRoot()
                                    .getFileForLocation(((FesaFile) o).resourcePath());
                            root.remove(((FesaFile) o).projectName(), (FesaFile) o);
                            File f = new File(((FesaFile) o).fullPath() + File.separator
                                    + ((FesaFile) o).fileName());
                            f.delete();
                            LOGGER.info("File " + fileToDelete.getFullPath().toOSString()
                                    + " deleted.");
                            update();
                        }
                        // delete project
                        else if (o instanceof FesaProject) {
                            IProject projectToDelete = workspace.getRoot()
                                    .getProject(((FesaProject) o).projectName());
                            try {
                                LOGGER.info("Close project " + projectToDelete.getName());
                                // The project is closed first, so the platform delete drops only
                                // its workspace entry and leaves the directory on disk; that
                                // directory is removed below.
                                projectToDelete.close(null);
                                LOGGER.info("Delete project " + projectToDelete.getName());
                                projectToDelete.delete(true, null);

                                // delete the remaining directory on disc
                                File projectOnDisc = new File(workspace.getRoot().getLocation()
                                        .toOSString() + projectToDelete.getFullPath().toOSString());
                                // The success message is logged only when the whole directory was
                                // removed. Deleting the project fires a resource change, which
                                // rebuilds the tree.
                                if (FesaUtils.deleteDir(projectOnDisc)) {
                                    LOGGER.info("Project " + projectToDelete.getName()
                                            + " deleted from workspace and disc.");
                                }
                            } catch (CoreException e) {
                                // Only the message is logged; the user sees no dialog.
                                LOGGER.error(e.getMessage());
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Configures the CPP project settings and starts the CPP indexer.
     * 
     * @param projectName the name of the project
     * @param fesaVersion the fesa version.
     */
    void configureAndRunCPPIndexer(String projectName, String fesaVersion) {
        IProject project = FesaPluginUtils.retrieveProjectFromName(projectName);
        // Settings are configured and the fast indexer is chosen before the indexer runs, so the
        // run uses them. Missing or closed projects are skipped without notice.
        if (project.exists() && project.isAccessible()) {
            LOGGER.debug("Configure CPP indexer for project " + projectName);
            CppIndexerUtils.configureCPPProjectSettings(project);
            CppIndexerUtils.setFastIndexer(project);
            LOGGER.debug("Launch CPP indexer for project " + projectName);
            CppIndexerUtils.runCPlusPlusIndexer(project);
        }
    }

    /**
     * Given the full file path opens the file in an editor area.
     * 
     * @param path2File its the full file path which needs to be opened
     */
    void openFileInEditor(String path2File) {
        // The absolute OS path is mapped back to a workspace file. Only an existing, accessible
        // file is opened; otherwise the error is logged and shown to the user.
        IPath path = Path.fromOSString(path2File);
        IFile fileToOpen = workspace.getRoot().getFileForLocation(path);

        if (fileToOpen != null && fileToOpen.exists() && fileToOpen.isAccessible()) {
            IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                    .getActivePage();
            try {
                IDE.openEditor(page, fileToOpen);
            } catch (PartInitException e) {
                LOGGER.error(e.getMessage());
            }
        } else {
            LOGGER.error("File " + path2File + " does not exist.");
            FesaPluginUtils.showError("File " + path2File + " does not exist.");
        }
    }

    /**
     * Preserves the expanded tree items when e.g. refresh is triggered.
     * 
     * @param root the new input of the tree viewer
     */
    private void preserveTreeState(FesaProject root) {
        // refresh project
        int i = 0;
        int j = 0;
        // The expanded elements are recorded before the input is replaced. The new model objects
        // are different instances, so they are matched by full file path instead.
        Object[] previouslyExpanded = treeViewer.getExpandedElements();
        treeViewer.setInput(root);
        // Expanding everything makes the viewer create every node of the new input, so the list
        // below holds every candidate.
        treeViewer.expandAll();
        Object[] allElements = treeViewer.getExpandedElements();
        treeViewer.collapseAll();

        for (i = 0; i < previouslyExpanded.length; i++) {
            for (j = 0; j < allElements.length; j++) {
                // Nodes whose path is "//" are never re-expanded. The casts assume only
                // FesaProject nodes can be expanded. The cost is old count times new count
                // comparisons.
                if (!((FesaProject) previouslyExpanded[i]).getFullFilepath().equals("//")
                        && !((FesaProject) allElements[j]).getFullFilepath().equals("//")
                        && ((FesaProject) previouslyExpanded[i]).getFullFilepath()
                                .equals(((FesaProject) allElements[j]).getFullFilepath())) {
                    treeViewer.expandToLevel(allElements[j], 1);
                }
            }
        }
    }

    /**
     * Searches for projects in the current workspace and if they are class or deploy projects it
     * adds them to the view.
     */
    private void findProjectsInWorkspace() {
        // The same root object is emptied and refilled, so the viewer input keeps its identity
        // across rescans.
        root.removeAll();
        IProject[] projects = workspace.getRoot().getProjects();
        try {
            for (IProject p : projects) {
                // Add Fesa projects only to root item -> show them only in the FESA Explorer
                // hasNature throws for a closed project, so closed projects are passed over first.
                if (p.isOpen() && (p.hasNature(FesaPluginConstants.FESA_CLASSPROJECT_NATURE_ID)
                        || p.hasNature(FesaPluginConstants.FESA_DEPLOYPROJECT_NATURE_ID))) {
                    addProject(p);
                }
            }
        } catch (CoreException e) {
            // Because the try encloses the whole loop, any project after a failing one is skipped
            // in this scan.
            e.printStackTrace();
        }
        // refresh project only if FESA project found in the workspace
        if (root.size() > 0) {
            // When no FESA project is found, the viewer input is neither reset nor refreshed here.
            preserveTreeState(root);
        }
    }

    /**
     * Adds a {@link FesaProject} for an open project containing FESA files to the
     * {@link FesaWorkspace}.
     * 
     * @param project {@link IProject} an already opened project
     */
    public void addProject(IProject project) {
        if (project != null && project.isOpen() && project.isAccessible()) {
            IPath projectFolder = project.getLocation();
            if (!projectFolder.isEmpty()) {
                File fileProject = projectFolder.toFile();
                Collection<File> directories = new ArrayList<File>();

                // recursively find the directories of the project on the disc
                retrieveSubDirectories(project.getLocation().toFile(), directories);
                if (directories != null && !directories.isEmpty()) {
                    String projectType = determineProjectType(project);
                    FesaProject fesaProject = getProjectContent(fileProject, directories, projectType);
                    // A project without any FESA files yields null and is not shown.
                    if (fesaProject != null) {
                        fesaProject.setProjectType(projectType);
                        fesaProject.setProjectName(project.getName());
                        fesaProject.setFullPath(project.getFullPath().toOSString());
                        // The version is kept on the node for the "Fix CPP Project Settings"
                        // action.
                        String fesaVersion = FesaPluginUtils.retrieveFesaVersionFromProject(project);
                        fesaProject.setFesaVersion(fesaVersion);
                        root.add(fesaProject);
                        LOGGER.debug("FESA project found " + fesaProject.fileName() + ", FESA version "
                                + fesaVersion);
                    }
                }
            }
        }
    }

    /**
     * Adds the project of the selected item to the view.
     * 
     * @param sourcepart the part that is the source of the selection
     * @param selection the selected items or null
     */
    public void showSelection(IWorkbenchPart sourcepart, ISelection selection) {
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection ss = (IStructuredSelection) selection;
            if (ss instanceof TreeSelection) {
                // The project name is parsed from the selection's string form; see
                // projectFromFile.
                String path = ss.toString();

                IProject project = projectFromFile(path);
                if (project != null) {
                    // FESA specific setting for project
                    IPath projectFolder = project.getLocation();
                    if (projectFolder != null) {
                        File fileProject = projectFolder.toFile();
                        Collection<File> directories = new ArrayList<File>();
                        retrieveSubDirectories(fileProject, directories);

                        String projectType = determineProjectType(project);
                        FesaProject fesaProject = getProjectContent(fileProject, directories, projectType);
                        if (fesaProject != null) {
                            // Unlike addProject, this path sets no project name, full path or FESA
                            // version on the node.
                            fesaProject.setProjectType(projectType);
                            root.add(fesaProject);
                        }
                    }
                }
            }
            // The viewer is reset and refreshed for any structured selection, even when nothing
            // was added.
            showItems();
        }
    }

    /**
     * Refresh model
     */
    private void showItems() {
        treeViewer.setInput(root);
        treeViewer.refresh();
    }

    /**
     * The method lists all files of a directory which belong to a project, filtered by
     * {@link FileFilter}.
     * 
     * @param project File of the project to be analyzed.
     * @param directory File which should contain FESA files.
     * @param projectType Type of the FESA project, either class or deploy unit.
     * @return ArrayList files with a name with the appropriate extensions
     */
    ArrayList<FesaFile> listFesaFiles(File project, File directory, String projectType) {
        // dpath is the path of the directory relative to the project, separated by dots,
        // e.g. folder1.folder2
        String projectname = project.getName();
        // Example: project /ws/P with directory /ws/P/src/a gives dpath "src.a". The project
        // directory itself gives "P".
        String fullpath = directory.getAbsolutePath(); // is the full path of the directory
        ArrayList<FesaFile> files = new ArrayList<FesaFile>();

        if (directory.isDirectory()) {
            FileFilter filter = new FileFilter();
            String[] fileNames = directory.list(filter);
            if (fileNames.length > 0) {
                String dpath = ""; // folder which contains the file
                if (!project.equals(directory)) {
                    dpath = directory.getPath();
                    dpath = dpath.replace(project.getPath() + File.separator, "");
                    dpath = dpath.replace(File.separator, ".");
                } else {
                    // files directly contained in the project directory
                    dpath = directory.getName();
                }
                for (int i = 0; i < fileNames.length; i++) {
                    // The extension keeps its leading dot, e.g. "Foo.design" gives ".design"; the
                    // label provider compares against that form.
                    int dot = fileNames[i].lastIndexOf(".");
                    String extension = fileNames[i].substring(dot);
                    files.add(
                            new FesaFile(fileNames[i], extension, dpath, fullpath, projectType,
                                    projectname));
                }
                return files;
            }
        }
        return files;
    }

    /**
     * Current recursion depth of {@link #retrieveSubDirectories(File, Collection)}.
     */
    static int levelCount = -1;

    /**
     * Recursively traverse directory and retrieve all subfolders from a specific path.
     * 
     * @param aFile root directory to start traversing from.
     * @param allFiles all sub-directories traversed are here returned with their absolute
     *            filesystem path.
     */
    static void retrieveSubDirectories(File aFile, Collection<File> allFiles) {
        // The counter is raised on entry and lowered on exit, so it is back to -1 after each
        // top-level call.
        levelCount++;
        if (aFile.isDirectory()) {
            // Pre-order: each directory is added before its subdirectories. A start that is not a
            // directory adds nothing.
            allFiles.add(aFile);
            File[] listOfFiles = aFile.listFiles(new DirectoryFilter());
            // listFiles returns null on an I/O error; that branch is then skipped.
            if (listOfFiles != null) {
                for (int i = 0; i < listOfFiles.length; i++) {
                    retrieveSubDirectories(listOfFiles[i], allFiles);
                }
            }
        }
        levelCount--;
    }

    /**
     * @see #showSelection(IWorkbenchPart, ISelection)
     * @param filename a file in the workspace
     * @return the IProject which contains this file
     */
    private IProject projectFromFile(String filename) {
        // The search for the second slash starts two characters after the first, leaving room for
        // a one-character name. "[/P/src/x]" gives "P". Without a second slash, "[/P]" gives "P"
        // because the last character is dropped.
        int indexSlash1 = filename.indexOf("/");
        int indexSlash2 = filename.indexOf("/", indexSlash1 + 2);
        String name = "";
        if (indexSlash2 > 0 && indexSlash2 < filename.length()) {
            name = filename.substring(indexSlash1 + 1, indexSlash2);
        } else if (indexSlash1 > 0) {
            name = filename.substring(indexSlash1 + 1, filename.length() - 1);
        }
        if (!name.isEmpty()) {
            // getProject returns a handle whether or not such a project exists.
            return workspace.getRoot().getProject(name);
        }
        return null;
    }

    /**
     * Given an {@link IProject} determines its type.
     * 
     * @param project {@link IProject} which should have the class or the deploy project nature
     * @return a string which represents either a class or a deploy project, or an empty string.
     */
    public String determineProjectType(IProject project) {
        try {
            // The class nature is tested first, so a project with both natures counts as a class
            // project.
            if (project.hasNature(FesaPluginConstants.FESA_CLASSPROJECT_NATURE_ID)) {
                return FesaPluginConstants.FESA_CLASSPROJECT_NATURE_ID;
            } else if (project.hasNature(FesaPluginConstants.FESA_DEPLOYPROJECT_NATURE_ID)) {
                return FesaPluginConstants.FESA_DEPLOYPROJECT_NATURE_ID;
            }
        } catch (CoreException e) {
            e.printStackTrace();
        }
        // An empty string is returned for neither nature and also when the nature check fails.
        return "";
    }

    /**
     * Builds the tree model of a project from the FESA files found in its directories.
     * 
     * @param fileProject the project directory
     * @param files the directories of the project
     * @param projectType the type of the project
     * @return the project model, or null if no FESA files were found
     */
    public FesaProject getProjectContent(File fileProject, Collection<File> files,
            String projectType) {
        // The root node is named after the project directory and marked with the "_prj" extension.
        FesaProject fProject = new FesaProject(fileProject.getName());
        fProject.setExtension("_prj");
        for (File d : files) {
            if (d.isDirectory()) {
                ArrayList<FesaFile> fesaFiles = listFesaFiles(fileProject, d, projectType);
                if (!fesaFiles.isEmpty()) {
                    FesaProject folderNode = new FesaProject(d.getName());
                    for (FesaFile fesaFile : fesaFiles) {
                        // Files whose dotted folder equals the project name go directly under the
                        // project node. A subdirectory whose relative path is also "P" in project
                        // P is therefore merged into the root.
                        if (fileProject.getName().equals(fesaFile.folder())) {
                            fProject.add(fesaFile);
                        } else {
                            folderNode.add(fesaFile);
                        }
                    }
                    if (folderNode.size() > 0) {
                        String folder = fileProject.getName();
                        if (!fileProject.getPath().equals(d.getPath())) {
                            // Folder nodes are flat children of the project node, labelled with
                            // the dotted relative path. For example, src/a becomes one node
                            // "src.a", not src containing a.
                            folder = d.getPath();
                            folder = folder.replace(fileProject.getPath() + File.separator, "");
                            folder = folder.replace(File.separator, ".");
                        }
                        if (!folder.equals(fileProject.getName())) {
                            folderNode.setFolder(folder);
                        }
                        fProject.add(folderNode);
                    }
                }
            }
        }
        // Null means no FESA file anywhere in the project; callers then skip it.
        if (fProject.size() > 0) {
            return fProject;
        }
        return null;
    }

    /**
     * Refreshes the tree viewer.
     */
    public void refresh() {
        treeViewer.refresh();
    }

    @Override
    public void dispose() {
        workspace.removeResourceChangeListener(resourceListener);
        super.dispose();
    }

    /**
     * Asynchronously reloads the FESA projects of the workspace.
     */
    public void update() {
        // asyncExec runs the rescan later on the UI thread, so update() may be called from any
        // thread.
        treeViewer.getControl().getDisplay().asyncExec(new Runnable() {

            @Override
            public void run() {
                LOGGER.debug("Perform asynchronous update of FESA Explorer View.");
                findProjectsInWorkspace();
            }
        });
    }

    /**
     * Updates the view when it gets the focus.
     * 
     * {@inheritDoc}
     */
    @Override
    public void setFocus() {
        // Every focus gain triggers a full rescan of the workspace.
        update();
    }
}
