package cern.fesa.plugin.editor;

import cern.fesa.model.FesaDeployUnit;
import cern.fesa.plugin.core.FesaPluginConstants;

import org.eclipse.ui.contexts.IContextService;

/**
 * FESA deploy unit editor.
 * 
 */
public class FesaDeployUnitEditor extends FesaEditor {

	/**
	 * Editor's unique ID;
	 */
	public static String ID = "cern.fesa.plugin.editors.fesaDeployUnitEditor";

	/**
	 * Create a new Fesa Deploy Unit Editor
	 */
	public FesaDeployUnitEditor() {
		this.tmpFesaModel = new FesaDeployUnit();
		this.id = ID;
	}

	/**
	 * Activate the deploy unit context upon getting focus
	 */
	@Override
	public void setFocus() {
		super.setFocus();
		IContextService contextService = this.getSite().getService(IContextService.class);
		contextService.activateContext(FesaPluginConstants.FESA_PLUGIN_DEPLOYUNIT_CONTEXT);
	}
}
