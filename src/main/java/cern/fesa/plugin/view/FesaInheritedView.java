/*
 * Eclipse view that shows an XML document in a Swing tree panel, embedded through the SWT_AWT
 * bridge. The panel exists only after createPartControl, so setDocument must not be called before
 * it.
 */
package cern.fesa.plugin.view;

import cern.fesa.plugin.view.internal.XMLTreePanel;

import java.awt.Frame;

import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;
import org.w3c.dom.Document;

public class FesaInheritedView extends ViewPart {

	
	public static String ID="cern.fesa.plugin.views.inheritedView";
	private XMLTreePanel panel ;
	
	@Override
	public void createPartControl(Composite parent) {
		panel = new XMLTreePanel();
		Composite c = new Composite(parent,SWT.EMBEDDED);
		Frame frame = SWT_AWT.new_Frame(c);
		frame.add(panel);
		
	}

	@Override
	public void setFocus() {
	}
	
	public void setDocument(Document doc){
		panel.setDocument(doc);
	}

}
