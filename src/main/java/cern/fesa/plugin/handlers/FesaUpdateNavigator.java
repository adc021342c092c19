/*
 * Regenerates the navigator file in the FEC directory of the open instance without launching
 * anything. Each class listed by the instance gets its design XML attached from the class folder,
 * the timing network is read from the FEC directory, and both feed the file writer. Errors are
 * logged and shown in a dialog.
 */
package cern.fesa.plugin.handlers;

import cern.fesa.controllayer.FesaConstants;
import cern.fesa.controllayer.FesaUtils;
import cern.fesa.model.FesaClass;
import cern.fesa.model.FesaInstantiationClass;
import cern.fesa.plugin.utils.FesaPluginUtils;
import cern.fesa.plugin.utils.GlobalPathSearchUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.xml.transform.TransformerException;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFolder;
import org.eclipse.swt.widgets.Display;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * <code>FesaUpdateNavigator</code> Updates the navigator file of the opened
 * instance. It does not launch the navigator, it is just updated.
 */
public class FesaUpdateNavigator extends FesaBaseHandler {
    private static final Logger LOGGER = Logger.getLogger(FesaUpdateNavigator.class);

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands
     * .ExecutionEvent)
     */
    @Override
    public Object execute(final ExecutionEvent event) throws ExecutionException {
        super.execute(event);
        try {
            if (fesaDocument instanceof FesaInstantiationClass) {
                IFolder fecDirectory = (IFolder) fesaFile.getParent();
                FesaInstantiationClass instance = FesaUtils.getInstanceFromFEC(fecDirectory.getLocation().toFile());
                List<FesaClass> fesaClasses = instance.getClasses();
                // A class whose design cannot be parsed is printed and skipped, so the file is
                // still written with the rest.
                for (FesaClass fesaClass : fesaClasses) {
                    File classFile = new File(
                            GlobalPathSearchUtils.getClassFolderFromClassName(fesaFile, fesaClass.getName()) + File.separator
                            + FesaConstants.FESA_SRC_DIRECTORY + File.separator + fesaClass.getName()
                            + FesaConstants.CLASS_EXTENSION);
                    Document doc = null;
                    try {
                        doc = FesaUtils.extractDOM(classFile);
                        fesaClass.setXmlContent(doc);
                    }
                    catch (SAXException | IOException | TransformerException e) {
                        e.printStackTrace();
                    }
                }
                String networkName = FesaUtils.getTimingNetwork(fecDirectory.getLocation().toFile());
                FesaUtils.createNavigatorFile(fecDirectory.getLocation().toFile(), fesaClasses
                        .toArray(new FesaClass[fesaClasses.size()]), instance, networkName);
                // The cursor is reset only here, after the file is written; on a failure, or for a
                // document that is not an instance, this method leaves it as it was.
                Display.getDefault().getActiveShell().setCursor(null);
            }
        }
        catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            FesaPluginUtils.showError(e.getMessage());
        }
        return null;
    }
}
