/*
 * Hides non-FESA projects and folders named CVS, in any letter case, from a viewer, and lets every
 * other element through. The single-element select and the array filter differ on closed projects
 * and on failures. select keeps a closed project and keeps a project whose check throws, while
 * filterElements drops both. Any CoreException is logged and shown to the user.
 */
package cern.fesa.plugin.view;

import cern.fesa.plugin.utils.FesaPluginUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class FesaProjectFilter extends ViewerFilter {

	private static final Logger LOGGER=Logger.getLogger(FesaProjectFilter.class);
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ViewerFilter#select(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (element instanceof IProject){
			IProject project=(IProject)element;
			try {
				// A closed project is kept without asking FesaPluginUtils whether it is a FESA
				// project.
				if (!project.isOpen()){
					return true;
				}
				return FesaPluginUtils.isFESAProject(project);
			} catch (CoreException e) {
				LOGGER.error(e.getMessage(),e);
				FesaPluginUtils.showError(e.getMessage());
				return true;
			}
		}
		else if (element instanceof IFolder){
			IFolder folder=(IFolder)element;
			if (folder.getName().equalsIgnoreCase("CVS"))
				return false;
		}
		return true;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ViewerFilter#filter(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object[])
	 */
	@Override
	public Object[] filter(Viewer viewer, Object parent, Object[] elements) {
		return filterElements(elements);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ViewerFilter#filter(org.eclipse.jface.viewers.Viewer, org.eclipse.jface.viewers.TreePath, java.lang.Object[])
	 */
	@Override
	public Object[] filter(Viewer viewer, TreePath parentPath, Object[] elements) {
		return filterElements(elements);
	}

	/**
	 * Both filter overloads share this pass, which keeps the input order and ignores the parent.
	 */
	private Object[] filterElements(Object[] elements){
		List<Object> result=new ArrayList<Object>();
		
		for(int i=0;i<elements.length;i++){
			if (elements[i] instanceof IProject){
				IProject project=(IProject)elements[i];
				try {
					// Only open projects that pass the FESA check are added; a closed project, or
					// one whose check throws, is left out.
					if (project.isOpen()){
						if (FesaPluginUtils.isFESAProject(project))
							result.add(elements[i]);
					}
				} catch (CoreException e) {
					LOGGER.error(e.getMessage(),e);
					FesaPluginUtils.showError(e.getMessage());
				}
			}
			else if (elements[i] instanceof IFolder){
				IFolder folder=(IFolder)elements[i];
				// The test ignores case, so cvs and Cvs are dropped too.
				if (!folder.getName().equalsIgnoreCase("CVS"))
					result.add(elements[i]);
			}
			else
				result.add(elements[i]);
		}
		return result.toArray(new Object[result.size()]);
	}

}
