package cern.fesa.plugin.decorators;

import cern.fesa.plugin.core.FesaPluginConstants;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.ui.PlatformUI;

/**
 * Lightweight decorator that adds an error mark to an open FESA project
 * whose resources carry FESA problem markers
 * 
 */

public class FesaErrorDecorator implements ILightweightLabelDecorator {
	private static final Logger LOGGER = Logger
			.getLogger(FesaErrorDecorator.class);

	/**
	 * Top right decorations position on the icon
	 */
	public static final String TOP_RIGHT = "TOP_RIGHT";
	/**
	 * Top left decorations position on the icon
	 */
	public static final String TOP_LEFT = "TOP_LEFT";
	/**
	 * Bottom right decorations position on the icon
	 */
	public static final String BOTTOM_RIGHT = "BOTTOM_RIGHT";
	/**
	 * Bottom left decorations position on the icon
	 */
	public static final String BOTTOM_LEFT = "BOTTOM_LEFT";
	/**
	 * Underlay decorations position on the icon. The position is not used for
	 * underlay images.
	 */
	public static final String UNDERLAY = "UNDERLAY";

	private int quadrant;
	private ImageDescriptor descriptor;

	/**
	 * Only open, accessible projects with the FESA class or deploy nature get the overlay. Any
	 * other resource, including files inside such a project, is left undecorated.
	 */
	@Override
	public void decorate(Object element, IDecoration decoration) {
		// Are we dealing with a IResource?
		if (!(element instanceof IResource)) {
			return;
		}

		// Project level?
		if (element instanceof IProject) {

			// Project opened?
			IProject project = (IProject) element;
			// hasNature throws CoreException. It is logged here and the project is left without an
			// overlay.
			try {

				if (!project.isOpen() || !project.isAccessible()) {
					return;
				}

				// Fesa Project ?
				if (!(project
								.hasNature(FesaPluginConstants.FESA_CLASSPROJECT_NATURE_ID) || project
								.hasNature(FesaPluginConstants.FESA_DEPLOYPROJECT_NATURE_ID))) {
					return;
				}

				// Marked as invalid?
				IResource resource = (IResource) element;
				IMarker[] markers = null;
				try {
					// Does the project or its contents have any error marks?
					markers = resource.findMarkers(
							FesaPluginConstants.FESA_PROBLEM_MARKER, true,
							IResource.DEPTH_INFINITE);
				} catch (CoreException e) {
					LOGGER.error(e.getMessage(), e);
					return;
				}

				// With no markers the icon is left unchanged.
				if (markers == null || markers.length == 0) {
					return;
				}

				descriptor = PlatformUI.getWorkbench()
						.getSharedImages()
						.getImageDescriptor("IMG_OBJS_ERROR_TSK");
				// The error image goes in the bottom-left quadrant of the project icon.
				quadrant = IDecoration.BOTTOM_LEFT;
				decoration.addOverlay(descriptor, quadrant);

			} catch (CoreException e) {
				LOGGER.error(e.getMessage());
			}

		}
	}

	@Override
	public void addListener(ILabelProviderListener listener) {

	}

	@Override
	public void dispose() {

	}

	/**
	 * Returning false means no property change makes the viewer re-run this decorator on that
	 * account.
	 */
	@Override
	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	@Override
	public void removeListener(ILabelProviderListener listener) {

	}

}
