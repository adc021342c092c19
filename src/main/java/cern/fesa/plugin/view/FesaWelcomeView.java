/*
 * Browser view that creates its own viewer, sets this view as its container and enables drag and
 * drop. It then loads the lab's configured welcome page, but only when that URL is non-null and
 * non-empty.
 */
package cern.fesa.plugin.view;

import cern.fesa.controllayer.FesaConfigurator;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.internal.browser.BrowserViewer;
import org.eclipse.ui.internal.browser.WebBrowserView;

public class FesaWelcomeView extends WebBrowserView {
	
	
	public static String ID="cern.fesa.plugin.views.welcomeView";
	
	@Override
	public void createPartControl(Composite parent) {
		viewer = new BrowserViewer(parent, 0);
		viewer.setContainer(this);
		initDragAndDrop();
		String welcomePageURL = FesaConfigurator.getInstance().getLabConfigurator().getWelcomePageURL();
		if (welcomePageURL!=null && !welcomePageURL.isEmpty())
			setURL(welcomePageURL);
	}

}
