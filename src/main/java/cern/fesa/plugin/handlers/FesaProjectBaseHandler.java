/*
 * Base of project commands. execute resolves the project of the first selected element by adapting
 * it to a resource, stores it in the shared field, and only then calls the subclass's
 * performAction, which can read that field. When no project is found, an error is shown and
 * performAction is not called.
 */
package cern.fesa.plugin.handlers;

import cern.fesa.plugin.core.FesaPluginException;
import cern.fesa.plugin.utils.FesaPluginUtils;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Base of the commands run on a selected project: it finds the project, then calls performAction.
 */
public abstract class FesaProjectBaseHandler extends AbstractHandler {

	protected IProject project;

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// Cleared first so a project from an earlier run never reaches performAction when the
		// current selection has none.
		project = null;
		ISelection selection = HandlerUtil.getCurrentSelection(event);
		if (selection instanceof IStructuredSelection) {
			// Only the first element counts; Adapters also accepts objects that merely adapt to
			// IResource.
			IResource resource = Adapters.adapt(((IStructuredSelection) selection).getFirstElement(), IResource.class);
			if (resource != null) {
				project = resource.getProject();
			}
		}
		if (project == null) {
			FesaPluginUtils.showError(new FesaPluginException(FesaPluginException.FESA_PROJECT_NOT_SELECTED).getMessage());
			return null;
		}
		performAction();
		return null;
	}

	/**
	 * Called only with project set; execute returns null either way.
	 */
	public abstract void performAction();
}
