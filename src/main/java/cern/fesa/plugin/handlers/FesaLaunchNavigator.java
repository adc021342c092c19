/*
 * Rebuilds the navigator file for the FEC directory holding the open instance document, then
 * starts the navigator through javaws as a separate process. Each class of the instance gets its
 * design XML loaded before the file is written, the timing network is read from the same
 * directory, and the launch command comes from the lab configuration. Any failure is logged and
 * shown in an error dialog, and the cursor is cleared afterwards either way.
 */
package cern.fesa.plugin.handlers;

import cern.fesa.controllayer.FesaConstants;
import cern.fesa.controllayer.FesaUtils;
import cern.fesa.model.FesaClass;
import cern.fesa.model.FesaException;
import cern.fesa.model.FesaInstantiationClass;
import cern.fesa.plugin.core.FesaPluginConfigurator;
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
 * <code>FesaLaunchNavigator</code> creates the navigator file of the opened
 * instance and launches the navigator with javaws.
 */
public class FesaLaunchNavigator extends FesaBaseHandler {
    private static Logger LOGGER = Logger.getLogger(FesaLaunchNavigator.class);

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
            // Documents of other kinds do nothing here except the cursor reset below.
            if (fesaDocument instanceof FesaInstantiationClass) {
                // The instance file's parent is taken as the FEC directory; if it is not a folder
                // the cast fails and lands in the catch below.
                IFolder fecDirectory = (IFolder) fesaFile.getParent();
                FesaInstantiationClass instance = FesaUtils.getInstanceFromFEC(fecDirectory.getLocation().toFile());
                List<FesaClass> fesaClasses = instance.getClasses();
                for (FesaClass fesaClass : fesaClasses) {
                    // The design path is <class folder>/<source directory>/<class name><class
                    // extension>; a class whose design cannot be read is printed and kept without
                    // XML content, so the file is still written for the others.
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

                // give the navigator file time to be written before launching
                Thread.sleep(10000);
                String javawsPath = FesaPluginConfigurator.getDefault().getFesaConfigurator().getLabConfigurator().getJavawsPath();
                String jnlpFile = FesaPluginConfigurator.getDefault().getFesaConfigurator().getLabConfigurator().getNavigatorPath();
                if (jnlpFile == null) {
                    LOGGER.error("the path for the navigator was not found");
                    throw new FesaException(FesaException.FESA_CONFIGURATION_ERROR);
                }
                // The FEC directory's absolute path is appended to the navigator path with no
                // separator between them; this string is only logged, and the exec below builds
                // the same argument on its own.
                String launch = javawsPath + " " + jnlpFile + fecDirectory.getLocation().toFile().getAbsolutePath();
                LOGGER.info("Launching " + launch);

                // The command and its argument are passed apart, so paths may contain spaces. The
                // launched process is not waited for.
                Runtime.getRuntime().exec(new String[] { javawsPath, jnlpFile + fecDirectory.getLocation().toFile().getAbsolutePath() }, null, null);
            }
        }
        catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            FesaPluginUtils.showError(e.getMessage());
        }
        // Reached after success and after a caught failure alike.
        Display.getDefault().getActiveShell().setCursor(null);
        return null;
    }
}
