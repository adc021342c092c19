package cern.fesa.plugin.view.workspace.model;

import cern.fesa.controllayer.FesaConstants;
import cern.fesa.plugin.view.workspace.actionfilter.DeployActionFilter;
import cern.fesa.plugin.view.workspace.actionfilter.DesignActionFilter;
import cern.fesa.plugin.view.workspace.actionfilter.InstanceActionFilter;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IActionFilter;

public class FesaFile extends Model implements IAdaptable
{	
	/**
	 * @param filename the name of the current file.
	 * @param extension the extension of the current file.
     * @param path the path in the project.
     * @param fullpath the complete path (including project).
     * @param projecttype the type of the parent project.
     * @param projectname the name of the parent project.
	 */
	public FesaFile(String filename, String extension, String path, String fullpath, String projecttype, String projectname)
	{
		super(filename,extension,path,fullpath,projecttype,projectname);
	}

	@Override
	public void accept(IModelVisitor visitor, Object passAlongArgument) 
	{
		visitor.visitFesaFile(this, passAlongArgument);
	}

	/**
	 * return an IActionFilter depending on the file type.
	 */
	public Object getAdapter(Class adapter)
	{
		// The action filter depends on the file type. The class extension is checked first, so a
		// name containing several extensions gets the design filter.
		if (adapter == IActionFilter.class)
		{
			if (this.fileName.contains(FesaConstants.CLASS_EXTENSION))
			{
				return DesignActionFilter.getSingleton();
			}
			if (this.fileName.contains(FesaConstants.DEPLOY_EXTENSION))
			{
				return DeployActionFilter.getSingleton();
			}
			if (this.fileName.contains(FesaConstants.INSTANTIATE_EXTENSION))
			{
				return InstanceActionFilter.getSingleton();
			}
		}
		// Other adapter types, and file names matching none of the extensions, give null.
		return null;
	}
}
