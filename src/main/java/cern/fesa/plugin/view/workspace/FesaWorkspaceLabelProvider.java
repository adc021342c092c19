package cern.fesa.plugin.view.workspace;

import cern.fesa.controllayer.FesaConstants;
import cern.fesa.plugin.core.FesaPluginConfigurator;
import cern.fesa.plugin.core.FesaPluginConstants;
import cern.fesa.plugin.view.workspace.model.FesaFile;
import cern.fesa.plugin.view.workspace.model.FesaProject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Labels based on a specific model of the fesa plugin.
 */
public class FesaWorkspaceLabelProvider extends LabelProvider {

    /**
     * {@link Map} used to cache images.
     */
    private Map imageCache = new HashMap(2);

    /**
     * Returns the image for the label of the given element.
     * 
     * @param element the element for which to provide the label image {@inheritDoc}
     */
    @Override
    public Image getImage(Object element) {

        // get the icon name for the element
        ImageDescriptor descriptor = null;
        if (element instanceof FesaProject) {
            FesaProject project = (FesaProject) element;
            // Only nodes of class or deploy type get project icons; folder nodes and any other
            // type get the folder icon.
            if (project.getProjectType().equals(
                    FesaPluginConstants.FESA_CLASSPROJECT_NATURE_ID)) {
                descriptor =
                        FesaPluginConfigurator.getImageDescriptor("icons/classproject.png");
            } else if (project.getProjectType().equals(
                    FesaPluginConstants.FESA_DEPLOYPROJECT_NATURE_ID)) {
                descriptor =
                        FesaPluginConfigurator.getImageDescriptor("icons/deployproject.png");
            } else {
                descriptor = FesaPluginConfigurator.getImageDescriptor("icons/fldr_obj.gif");
            }
        } else if (element instanceof FesaFile) {
            FesaFile f = (FesaFile) element;
            // Extensions are compared with their leading dot, as produced when files are listed.
            // An empty extension gets the configuration icon.
            if (f.extension().equals(".cpp")) {
                // source files
                descriptor = FesaPluginConfigurator.getImageDescriptor("icons/c_file_obj.gif");
            } else if (f.extension().equals(".h")) {
                // header files
                descriptor = FesaPluginConfigurator.getImageDescriptor("icons/h_file_obj.gif");
                // TODO add icons for: *.dox, *.xml, *_guide.html, *.h_template
            } else if (f.extension().equals(".specific")
                    || f.extension().equals("")) {
                descriptor =
                        FesaPluginConfigurator.getImageDescriptor("icons/configuration.png");
            } else if (f.extension().equals(FesaConstants.CLASS_EXTENSION)) {
                descriptor =
                        FesaPluginConfigurator.getImageDescriptor("icons/designeditor.png");
            } else if (f.extension().equals(FesaConstants.DEPLOY_EXTENSION)) {
                descriptor =
                        FesaPluginConfigurator
                                .getImageDescriptor("icons/deployuniteditor.png");
            } else {
                // Every extension not matched above shares the design editor icon.
                descriptor =
                        FesaPluginConfigurator.getImageDescriptor("icons/designeditor.png");
            }
        } else {
            // The tree may hold only FesaProject and FesaFile elements; anything else raises a
            // RuntimeException.
            throw unknownElement(element);
        }

        // Images are cached by descriptor, so a descriptor seen before reuses its image instead of
        // creating a new one. A null descriptor yields a null image and is not cached.
        Image image = (Image) imageCache.get(descriptor);
        if (image == null && descriptor != null) {
            image = descriptor.createImage();
            imageCache.put(descriptor, image);
        }
        return image;
    }

    /**
     * Returns the label string for the given element which is the folder of the project or the
     * name of the file.
     * 
     * @param element the element for which to provide the label text {@inheritDoc}
     */
    @Override
    public String getText(Object element) {

        if (element instanceof FesaProject) {
            // Nodes without a folder get an empty label.
            if (!((FesaProject) element).getFolder().isEmpty()) {
                return ((FesaProject) element).folder();
            } else {
                return "";
            }
        } else if (element instanceof FesaFile) {
            return ((FesaFile) element).fileName();
        } else {
            throw unknownElement(element);
        }
    }

    /**
     * Dispose of the images created.
     * 
     * {@inheritDoc}
     */
    @Override
    public void dispose() {
        // This provider owns the cached images and frees them. Clearing the cache makes a later
        // getImage create new images instead of returning disposed ones.
        Iterator i = imageCache.values().iterator();
        while (i.hasNext()) {
            ((Image) i.next()).dispose();
        }
        imageCache.clear();
    }

    /**
     * The exception is returned rather than thrown so callers can write "throw
     * unknownElement(...)". A null element makes getClass throw a NullPointerException instead.
     */
    protected RuntimeException unknownElement(Object element) {
        return new RuntimeException("Unknown type of element in tree of type "
                + element.getClass().getName());
    }
}
