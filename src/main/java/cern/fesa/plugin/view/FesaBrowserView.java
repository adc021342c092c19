package cern.fesa.plugin.view;

import cern.fesa.model.FesaException;
import cern.fesa.plugin.utils.FesaPluginUtils;

import org.apache.log4j.Logger;
import org.eclipse.ui.internal.browser.WebBrowserView;

public class FesaBrowserView extends WebBrowserView {
	
	public static String ID="cern.fesa.plugin.views.browserView";
	
	private static final Logger LOGGER=Logger.getLogger(FesaBrowserView.class);
	
	
	/**
	 * Opens the location in the internal web browser
	 * @param tagName links the specified element
	 * @param strLocation String representing the file
	 */
	public void showTag(String strLocation,String tagName){
		try{
			// A null tagName fails here and is handled by the catch below. An empty tagName opens
			// the location itself; any other value is appended as a URL fragment.
			if (tagName.isEmpty())
				setURL(strLocation);
			else
				setURL(strLocation + "#" + tagName);
		}
		catch (Exception e){
			// The cause goes only to the log. The user sees the message of a new FesaException.
			LOGGER.error(e.getMessage(),e);
			FesaPluginUtils.showError(new FesaException().getMessage());
		}
		
	}
	
	public void refresh(){
		viewer.refresh();
	}

}
