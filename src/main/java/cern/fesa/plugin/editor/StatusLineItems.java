package cern.fesa.plugin.editor;

import cern.fesa.plugin.core.FesaPluginConfigurator;
import cern.fesa.plugin.core.FesaPluginConstants;
import cern.fesa.plugin.view.FesaConsoleView;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.ContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Contribution to the multi-page editor's status line.
 */
public class StatusLineItems extends ContributionItem implements ModifyListener {
	// Images for validation status.
	private Image documentValidImage;

	private Image documentInvalidImage;

	// Search text field.
	private Text text2search;

	// String representing the searched text.
	private String text = "";

	/**
	 * Read only in fill, so setValid changes the icon only the next time fill runs.
	 */
	private boolean valid = true;

	/**
	 * Expects the contribution identifier.
	 */
	public StatusLineItems(String id) {
		super(id);
	}

	/**
	 * {@inheritDoc}
	 */
	public void fill(Composite parent) {
		// Create the images.
		this.documentValidImage = FesaPluginConfigurator.getImageDescriptor(FesaPluginConstants.OK_EDITOR_IMAGE).createImage();
		this.documentInvalidImage = FesaPluginConfigurator.getImageDescriptor(FesaPluginConstants.ERROR_EDITOR_IMAGE).createImage();

		// Create the label and add it to the parent. The images go with it.
		CLabel labelIcon = new CLabel(parent, SWT.SHADOW_NONE);
		final Image validImage = this.documentValidImage, invalidImage = this.documentInvalidImage;
		labelIcon.addDisposeListener(e -> { validImage.dispose(); invalidImage.dispose(); });

		if (this.valid)
			labelIcon.setImage(this.documentValidImage);
		else
			labelIcon.setImage(this.documentInvalidImage);

		// Create text and add it to the parent.
		Text text2search = new Text(parent, SWT.NONE | SWT.BORDER);
		// Sizes the field to 25 average characters, so an average width of 7 pixels gives 175
		// pixels.
		int columns = 25;
		GC gc = new GC(text2search);
		FontMetrics fm = gc.getFontMetrics();
		int width = columns * fm.getAverageCharWidth();
		int height = fm.getHeight();
		// GC holds a native resource and has to be disposed once the metrics are read.
		gc.dispose();
		text2search.setSize(text2search.computeSize(width, height));
		
		this.text2search = text2search;
		this.text2search.addModifyListener(this);
	}

	public void modifyText(ModifyEvent e) {
		// An empty field triggers no search, so clearing it leaves the current marker in place.
		if (this.text2search.getText().length() > 0) {
			this.text = this.getText();
			try {
				// searchText returns false only when the trimmed text is empty, so whitespace
				// alone prints "Element not found."
				if (!searchText()) {
					FesaConsoleView.getDefault().println("Element not found.");
				}
			} catch (CoreException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * search element by name and mark it in the xml editor document
	 */
	private boolean searchText() throws CoreException {
		if (this.text.length() == 0)
			return false;

		// remove previous marker
		FesaPluginConfigurator.getDefault().getCurrentFesaEditor().deleteElementMarker();
		// search for the element whose name starts like the text widget content, quoted with
		// the quote it does not hold
		String quote = this.text.contains("'") ? "\"" : "'";
		String xpathexp = "//*[starts-with(@name,"+quote+this.text+quote+")]";

		// call node revealment
		FesaEditor editor = FesaPluginConfigurator.getDefault().getCurrentFesaEditor();
		editor.showElement(xpathexp); // reveal element
		return true;
	}

	/**
	 * Also stores the trimmed value in the text field.
	 */
	private String getText() {
		this.text = this.text2search.getText().trim();
		return this.text;
	}

	public void setValid(boolean v) {
		this.valid = v;
	}

}
