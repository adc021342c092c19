package cern.fesa.plugin.pages;

import cern.fesa.plugin.core.FesaPluginConfigurator;
import cern.fesa.plugin.core.FesaPluginConstants;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.dialogs.WizardExportResourcesPage;

/**
 * 
 * A wizard page for selecting an IFile in the workspace
 * 
 */
public class FesaSelectFileWizardPage extends WizardExportResourcesPage {

	protected List<String> types;

	/**
	 * Select a file
	 * 
	 * @param types
	 *            the accepted types
	 * @param selection
	 */
	public FesaSelectFileWizardPage(List<String> types, IStructuredSelection selection) {
		super("", selection);
		setTitle(FesaPluginConfigurator.getMessage(FesaPluginConstants.SELECTION_FILE_TITLE));
		setDescription(FesaPluginConfigurator.getMessage(FesaPluginConstants.SELECTION_FILE_DESCRIPTION));
		this.types = types;
	}

	/**
	 * 
	 * @return the selected IFile
	 */
	public IFile getSelectedFile() {
		// Assumes at least one resource is checked and that the first one is a file; otherwise
		// get(0) or the cast throws.
		return (IFile) this.getSelectedResources().get(0);
	}

	@Override
	protected List<String> getTypesToExport() {
		return this.types;
	}

	/**
	 * Left empty so the page shows only the resource tree, with no destination controls.
	 */
	@Override
	protected void createDestinationGroup(Composite parent) {
	}

	@Override
	public void handleEvent(Event event) {
	}

	@Override
	public boolean isPageComplete() {
		// when user has selected at least one file
		if (this.getSelectedResources().size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public List<IResource> getSelectedResources() {
		return super.getSelectedResources();
	}

}
