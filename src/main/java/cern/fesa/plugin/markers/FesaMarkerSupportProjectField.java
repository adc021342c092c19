package cern.fesa.plugin.markers;

import org.eclipse.ui.views.markers.MarkerField;
import org.eclipse.ui.views.markers.MarkerItem;

public class FesaMarkerSupportProjectField extends MarkerField {

	public static String ID = "cern.fesa.plugin.markers.FesaMarkerSupportProject";

	/**
	 * Returns the text that will be used to populate the cell for the specified marker.
	 * Returns String represents FESA project for the problem marker
	 */
	public String getValue(MarkerItem item) {
		
		// Category rows of a grouped view carry no marker.
		if (item != null && item.getMarker() != null)
		{
			// The cell shows the name of the project that owns the marker's resource.
			return item.getMarker().getResource().getProject().getName();
		}
		return "";
	}
}
