/*
 * Marker view built on the FESA marker content generator that also opens the source file of a
 * marker when one is selected. A listener on the window's selection service is added in init and
 * removed in dispose. It reacts only when the first element of a structured selection is a marker
 * item whose marker has both a location and a line number.
 */
package cern.fesa.plugin.view;

import cern.fesa.plugin.utils.FesaPluginUtils;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.views.markers.MarkerItem;
import org.eclipse.ui.views.markers.MarkerSupportView;

public class FesaProblemsView extends MarkerSupportView {

	private static final Logger LOGGER=Logger.getLogger(FesaProblemsView.class);
	public static String ID="cern.fesa.plugin.views.problemsView";

	/** Opens the file of a selected marker; removed when the view is disposed. */
	private ISelectionListener markerListener;
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.views.markers.MarkerSupportView#init(org.eclipse.ui.IViewSite, org.eclipse.ui.IMemento)
	 */
	@Override
	public void init(IViewSite site, IMemento memento)
			throws PartInitException {
		// Registered before super.init and kept in a field, so dispose can remove the same
		// instance.
		site.getWorkbenchWindow().getSelectionService().addSelectionListener(markerListener = new ISelectionListener(){
			public void selectionChanged(IWorkbenchPart part,ISelection selection){
				if (!(selection instanceof IStructuredSelection))
					return;
				IStructuredSelection s=(IStructuredSelection)selection;
				
				if (s.getFirstElement() instanceof MarkerItem){
					MarkerItem item=(MarkerItem)s.getFirstElement();
					if (item!=null && item.getMarker()!=null){
						IMarker marker=item.getMarker();
						try {
							// Both attributes are required; the location is read as an OS path
							// string and the line number as an Integer.
							if ((marker.getAttribute(IMarker.LOCATION)!=null)&&(marker.getAttribute(IMarker.LINE_NUMBER)!=null)){
								IPath p = Path.fromOSString((String)marker.getAttribute(IMarker.LOCATION));
								// The OS path is mapped back to a workspace file;
								// getFileForLocation returns null when the path lies outside the
								// workspace.
								IFile f = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(p);
								FesaPluginUtils.navigateToLine(
										f,
										((Integer)marker.getAttribute(IMarker.LINE_NUMBER)).intValue());
							}
						} catch (CoreException e) {
							// Only the message is logged; the user sees nothing.
							LOGGER.error(e.getMessage());
						}
					}
				}
			}
		});
		super.init(site, memento);
	}

	@Override
	public void dispose() {
		getSite().getWorkbenchWindow().getSelectionService().removeSelectionListener(markerListener);
		super.dispose();
	}

	public FesaProblemsView() {
		// use the FESA marker content generator
		super("cern.fesa.plugin.markers.FesaMarkerSupport");
	}
}
