/*
 * Folder node of the workspace model tree, keeping child folders and files in two lists and
 * reporting each change to its single listener. add and remove hand this node to a shared visitor,
 * and the child's accept picks the matching visit method, so each child lands in the right list.
 * Adding sets the child's parent link; removing swaps the child's listener for the null listener
 * before the event fires.
 */
package cern.fesa.plugin.view.workspace.model;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Project folder of the workspace model, holding sub-folders and FESA files.
 * 
 */

public class FesaProject extends Model
{
	private static final Logger LOGGER = Logger.getLogger(FesaProject.class);
	/**
	 * Child folder nodes; both lists are raw, so reads cast to FesaProject or FesaFile.
	 */
	protected List folderlist = new ArrayList();
	protected List fesafiles = new ArrayList();

	/**
	 * Stateless shared visitors; the passed-along argument is the FesaProject whose lists change.
	 */
	private static IModelVisitor adder = new Adder();
	private static IModelVisitor remover = new Remover();
	
	private static class Adder implements IModelVisitor 
	{
		public void visitFesaFile(FesaFile fesafile, Object argument) {
			FesaProject parent = (FesaProject)argument;
            parent.addFesaFile(fesafile);
		}

		public void visitFesaProject(FesaProject fesaProject, Object argument)
		{
			FesaProject parent = (FesaProject)argument;
			parent.addFesaProject(fesaProject);
		}
	}

	private static class Remover implements IModelVisitor
	{
		public void visitFesaFile(FesaFile fesafile, Object argument) {
			FesaProject parent = (FesaProject)argument;
			parent.removeFesaFile(fesafile);
		}

		public void visitFesaProject(FesaProject fesaProject, Object argument) {
			FesaProject parent = (FesaProject)argument;
			parent.removeFesaProject(fesaProject);
			// Replacing the listener means the previous listener no longer receives events from
			// the detached folder.
			fesaProject.addListener(NullDeltaListener.getSoleInstance());
		}
	}

	public FesaProject() {}

	public FesaProject(String folder) 
    {
		this();
		this.folder = folder;
    }

	public List getFolders() 
    {
		return folderlist;
    }

	/**
	 * Links the child to this parent, then notifies this node's listener, not the child's.
	 */
	protected void addFesaProject(FesaProject fesaProject) 
    {
        folderlist.add(fesaProject);
        fesaProject.parentClass = this;
        fireAdd(fesaProject);
    } 

	protected void addFesaFile(FesaFile fesafile)
    {
        fesafiles.add(fesafile);
        fesafile.parentClass = this;
        fireAdd(fesafile);
    }
    
	public List getFesaFiles() 
    {
        return fesafiles;
    }

	public void remove(Model toRemove) 
    {
        toRemove.accept(remover, this);
    }

	/**
	 * Searches three levels: a child whose folder equals project, then its sub-folder whose folder
	 * equals toRemove's path, then a file there with the same name. Only the first match triggers
	 * removal, after which it returns; with no match nothing changes.
	 */
	public void remove(String project, Model toRemove)
    {
        for (int i = 0; i < folderlist.size(); i++)
        {
        	FesaProject projectNode = (FesaProject) folderlist.get(i);
            
        	if (projectNode.folder.equals(project))
            {
            	for(int j = 0; j < projectNode.folderlist.size(); j++)
                {
                	FesaProject folderNode = (FesaProject) projectNode.folderlist.get(j);
                    if (folderNode.folder.equals(toRemove.path))
                    {
                    	for(int k = 0; k < folderNode.fesafiles.size(); k++)
                        {
                        	FesaFile file = (FesaFile) folderNode.fesafiles.get(k);
                            if (file.fileName().equals(toRemove.fileName))
                            {
                               	folderNode.remove(toRemove);
                               	LOGGER.debug("Deleted "+toRemove.fileName);
                               	return;
                            }
                        }
                    }
                }
            }
        }
    }

	/**
	 * Takes the last element each time, so each removal shrinks the list the loop reads (l aliases
	 * fesafiles) and every direct child gets a remove event; nested children are not visited.
	 */
	public void removeAll()
	{
		int i=0;

		if(fesafiles.size() > 0)
	   	{
			List<FesaFile> l = fesafiles;

			while(l.size() > 0)
			{
				i=l.size() - 1;
				removeFesaFile(l.get(i));
			}
			fesafiles.clear();
	   	}

		if(folderlist.size() > 0)
		{
			List<FesaProject> p = folderlist;

			while(p.size() > 0)
			{
				i=p.size() - 1;
				removeFesaProject(p.get(i));
			}
			folderlist.clear();
		}
	}

	/**
	 * The file's listener is swapped before the event, so the removal is reported to this node's
	 * listener.
	 */
	protected void removeFesaFile(FesaFile fesafile)
    {
        fesafiles.remove(fesafile);
        fesafile.addListener(NullDeltaListener.getSoleInstance());
        fireRemove(fesafile);
    }

	protected void removeFesaProject(FesaProject fesaproject)
    {
        folderlist.remove(fesaproject);
        fesaproject.addListener(NullDeltaListener.getSoleInstance());
        fireRemove(fesaproject);
    }

	public void add(Model toAdd)
    {
        toAdd.accept(adder, this);
    }

	/**
	 * Counts direct children only; sub-folder contents are not included.
	 */
	public int size()
    {
        return getFesaFiles().size() + getFolders().size();
    }

	public void accept(IModelVisitor visitor, Object passAlongArgument)
    {
        visitor.visitFesaProject(this, passAlongArgument);
    }

	public void setProjectType(String type)
	{
		projectType = type;
	}

	public String getProjectType()
	{
		return projectType;
	}
}
