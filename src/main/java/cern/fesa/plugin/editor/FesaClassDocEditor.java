package cern.fesa.plugin.editor;

import cern.fesa.model.FesaClassDoc;
import cern.fesa.model.FesaException;

/**
 * FESA class documentation editor.
 * 
 */
public class FesaClassDocEditor extends FesaEditor {

	/**
	 * Editor's unique ID;
	 */
	public static String ID = "cern.fesa.plugin.editors.fesaClassDocEditor";

	/**
	 * Create a new Fesa Class Documentation Editor
	 */
	public FesaClassDocEditor() {
		// Start from an empty class documentation model and register under ID; saving relies on
		// the base editor's behaviour.
		this.tmpFesaModel = new FesaClassDoc();
		this.id = ID;
	}

	@Override
	/**
	 * Actions to be done after saving a valid editor. Delegates to the base
	 * editor.
	 */
	protected void actionsIfValid() throws FesaException {
		super.actionsIfValid();
	}

}
