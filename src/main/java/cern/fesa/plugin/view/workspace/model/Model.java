/*
 * Base node of the workspace model tree, holding a file's or folder's names and paths, a parent
 * link and one change listener. Subclasses call fireAdd and fireRemove to wrap a node in a
 * DeltaEvent for that listener, and implement accept to call the visitor method for their type.
 * The path helpers build strings from the stored fields in three different layouts.
 */
package cern.fesa.plugin.view.workspace.model;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public abstract class Model
{
	/**
	 * Set by the FesaProject that adds this node; null until then.
	 */
	protected FesaProject parentClass;
	protected String folder = "";
	protected String fileName = "";
	protected String path = "";
	protected String fullPath = "";
	protected String extension = "";
	protected String projectType = "";
	protected String projectName = "";
	protected String fesaVersion = "";

	/**
	 * Only one listener is held; addListener replaces it, so an earlier listener stops receiving
	 * events.
	 */
	protected IDeltaListener listener = NullDeltaListener.getSoleInstance();

	protected void fireAdd(Object added)
    {
        listener.add(new DeltaEvent(added));
    }

    protected void fireRemove(Object removed)
    {
        listener.remove(new DeltaEvent(removed));
    }

    public void setFolder(String folder)
    {
        this.folder = folder;
    }

    public FesaProject getParentClass()
    {
        return parentClass;
    }

    public abstract void accept(IModelVisitor visitor, Object passAlongArgument);

    public String getFolder()
    {
        return folder;
    }

	public void addListener(IDeltaListener listener)
    {
        this.listener = listener;
    }

	/**
	 * folder starts equal to path, which FesaProject.remove(String, Model) matches against a
	 * folder node's name.
	 */
	public Model(String filename, String extension, String path, String fullpath, String projecttype, String projectname)
	{
		this.fileName = filename;
		this.extension = extension;
		this.path = path;
		this.fullPath = fullpath;
		this.projectType = projecttype;
		this.projectName = projectname;
		this.folder = path;
	}
	
	public Model() {}

	/**
	 * Resets only when the given listener equals the current one.
	 */
	public void removeListener(IDeltaListener listener)
    {
        if (this.listener.equals(listener))
            this.listener = NullDeltaListener.getSoleInstance();
    }

	public String fileName()
    {
        return fileName;
    }

	public String extension() 
    {
        return extension;
    }

	public String path() 
    {
        return path;
    }

	public String fullPath() 
    {
        return fullPath;
    }

	public String folder()
    {
        return folder;
    }

	public String projectName()
    {
       return projectName;
    }

	/**
	 * With fullPath "/w/p" and fileName "f" on a '/' system this gives "/w/p/f"; path is not used.
	 */
	public IPath resourcePath() 
    {
        return Path.fromOSString(fullPath() + File.separator + fileName());
    }
	
	public void setExtension(String extension)
	{
		this.extension = extension;
	}

	/**
	 * Unlike resourcePath, path sits between fullPath and fileName: "/w", "src", "f" give
	 * "/w/src/f".
	 */
	public String getFullFilepath()
	{
		return fullPath + File.separator + path + File.separator + fileName;
	}

	public IFile getFileHandle()
	{
		//The path uses '.' as separator; convert it to a file path.
		String pathReplacement = path.replace(".", File.separator);
		//projectName is included as it is expected by the API.
		String p = projectName + File.separator + pathReplacement + File.separator + fileName;
    	// With projectName "proj", path "a.b" and fileName "f" the string is "proj/a/b/f" on a '/'
    	// system, resolved relative to the workspace root.
    	Path path = new Path(p);
    	IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(path);
		return file;
	}
	
	public void setProjectName(String projectName)
	{
		this.projectName = projectName;
	}
	
	public void setFullPath(String fullPath) 
    {
		this.fullPath=fullPath;
    }

	public void setFesaVersion(String version)
	{
		this.fesaVersion = version;
	}

	public String getFesaVersion()
	{
		return fesaVersion;
	}
}
