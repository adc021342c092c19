package cern.fesa.plugin.view.outline;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.wst.xml.ui.views.contentoutline.XMLContentOutlineConfiguration;

/**
 * The content outline configuration for XML editors. The viewer is configured with a
 * {@link FesaOutlineLabelProvider label provider}.
 */
public class FesaContentOutlineConfiguration extends XMLContentOutlineConfiguration {

    /**
     * @return instance containing special icons for the Outline view
     */
    @Override
    public ILabelProvider getLabelProvider(TreeViewer viewer) {
        // A new provider is returned on every call and the viewer argument is not used, so every
        // outline tree gets the same FESA labels and icons.
        return new FesaOutlineLabelProvider();
    }
}
