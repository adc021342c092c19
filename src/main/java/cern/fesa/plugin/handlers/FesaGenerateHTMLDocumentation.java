/*
 * Command handler that renders the class documentation document chosen by the base handler as HTML
 * and shows it in the plugin's browser view. It takes the class name from the class folder found
 * for the doc file and sets it on the doc model. It then generates HTML into the project's doc
 * directory and refreshes the project. The page opens only when the resulting file can be read and
 * the browser view is already open.
 */
package cern.fesa.plugin.handlers;

import cern.fesa.controllayer.FesaConfigurator;
import cern.fesa.controllayer.FesaConstants;
import cern.fesa.controllayer.FesaUtils;
import cern.fesa.controllayer.IFesaClassDocManagement;
import cern.fesa.model.FesaClassDoc;
import cern.fesa.model.FesaException;
import cern.fesa.plugin.utils.FesaPluginUtils;
import cern.fesa.plugin.utils.GlobalPathSearchUtils;
import cern.fesa.plugin.view.FesaBrowserView;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.PlatformUI;

public class FesaGenerateHTMLDocumentation extends FesaBaseHandler {

	private static final Logger LOGGER = Logger.getLogger(FesaGenerateHTMLDocumentation.class);

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		super.execute(event);

		FesaClassDoc classDoc = (FesaClassDoc) fesaDocument;
		File classDirectory = GlobalPathSearchUtils.getClassFolderFromClassDoc(fesaFile);
		String className = classDirectory.getName();
		classDoc.setDesignClassName(className);

		try {
			// The doc directory is resolved from the project root location and the class name just
			// set on the model.
			File docDirectory = FesaUtils.getDocDirectory(fesaFile.getProject().getLocation().toFile(),
					classDoc.getDesignClassName());
			IFesaClassDocManagement management = FesaConfigurator.getInstance().getClassDocManagement();
			management.generateHtmlCode(classDoc, docDirectory);
			LOGGER.info("HTML documentation generated for " + className);

			try {
				fesaFile.getProject().refreshLocal(IResource.DEPTH_INFINITE, null);

			} catch (CoreException e) {
				LOGGER.error(e.getMessage());
				FesaPluginUtils.showError(e.getMessage());
			}

			URL result = null;
			// The page path is the project location, then the doc directory, then className.html;
			// for class Foo that gives <project>/<doc dir>/Foo.html.
			String path = fesaFile.getProject().getLocation().toOSString() + File.separator
					+ FesaConstants.FESA_DOC_DIRECTORY + File.separator + className + ".html";
			try {
				result = new URL("file://" + path);
			} catch (MalformedURLException e2) {
				LOGGER.error(e2.getMessage());
			}

			if (result != null) {
				try {
					// Opening and closing the stream only checks that the page can be read; if it
					// cannot, the command ends without showing anything.
					result.openStream().close();
				} catch (IOException e1) {
					LOGGER.error(e1.getMessage(), e1);
					return null;
				}
				FesaBrowserView browserView = (FesaBrowserView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
						.findView(FesaBrowserView.ID);

				// findView returns null when the browser view is not open, so the page is shown
				// only in a view that is already open.
				if (browserView != null) {
					browserView.showTag(result.toString(), "");
				}
			}

		} catch (FesaException e) {
			LOGGER.error(e.getMessage(), e);
		}

		return null;
	}

}
