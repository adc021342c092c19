package cern.fesa.plugin.view.outline;

import cern.fesa.controllayer.FesaConfigurator;

import org.eclipse.wst.xml.ui.internal.contentoutline.JFaceNodeLabelProvider;
import org.w3c.dom.Element;

/**
 * Outline labels of FESA documents: an element that has a name shows it after its tag, e.g.
 * "property Acquisition"; everything else is labelled as in the XML editor.
 */
public class FesaOutlineLabelProvider extends JFaceNodeLabelProvider {

    @Override
    public String getText(Object element) {
        String text = super.getText(element);
        if (element instanceof Element) {
            String name = ((Element) element).getAttribute(FesaConfigurator.getInstance().getFesaNameAttribute());
            if (!name.isEmpty()) {
                return ((Element) element).getNodeName() + " " + name;
            }
        }
        return text;
    }
}
