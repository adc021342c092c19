/*
 * Table-tree XML viewer that, while creating its context menu, installs a shared
 * FESATreeContentHelper into a custom cell modifier and content provider so configured attributes
 * are hidden, and then adds a menu listener. Each time the menu opens, the listener checks whether
 * the current editor's element carries any attribute from the lab's not-remove list, and if it
 * does, it disables the Remove and Replace entries.
 */
package cern.fesa.plugin.editor.autocomplete.internal;

import cern.fesa.plugin.core.FesaPluginConfigurator;

import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.wst.xml.core.internal.document.ElementImpl;
import org.eclipse.wst.xml.ui.internal.tabletree.XMLTableTreeViewer;

/**
 * Specialized XMLTableTreeViewer class which hides configured attributes
 * and prevents the removal of protected elements
 *
 */
public class FesaXMLTableTreeViewer extends XMLTableTreeViewer {

	public FesaXMLTableTreeViewer(Composite comp) {
		super(comp);
	}

	@Override
	protected void createContextMenu() {

		super.createContextMenu();
		// One helper instance is shared so that the cell modifier and the content provider work
		// from the same filtered children.
		final FESATreeContentHelper treeContentHelper = new FESATreeContentHelper();
		
		//Update the cell modifier and to remove certain features
		setCellModifier(new FesaXMLCellModifier(treeContentHelper,this));
				
		// Update the ContentProvider
		FESAXMLTableTreeContentProvider contentProvider = new FESAXMLTableTreeContentProvider(
				treeContentHelper);
		setContentProvider(contentProvider);
		// The same provider object also supplies the row labels.
		setLabelProvider(contentProvider);

		// add the custom menu listener
		getControl().getMenu().addMenuListener(new NodeActionMenuListener());
	}

	private class NodeActionMenuListener implements MenuListener {

		@Override
		public void menuHidden(MenuEvent event) {
		}

		@Override
		public void menuShown(MenuEvent event) {
			if (shouldNotBeRemoved()) {
				if (!(event.getSource() instanceof Menu)) {
					return;
				}

				Menu m = (Menu) event.getSource();
				for (MenuItem item : m.getItems()) {
					// Labels are compared with their mnemonic ampersands: "Re&move" must match
					// exactly, while any item whose text contains "Rep&place" is disabled.
					if (item.getText().equals("Re&move")
							|| item.getText().contains("Rep&place")) {
						item.setEnabled(false);

					}
				}
			}
		}

		private boolean shouldNotBeRemoved() {
			boolean notRemovable = false;
			ElementImpl currentElement = FesaPluginConfigurator.getDefault()
					.getCurrentFesaEditor().getCurrentElement();
			if (currentElement != null) {
				List<String> notRemoveAttributes = FesaPluginConfigurator
						.getDefault().getFesaConfigurator()
						.getLabConfigurator().getNotRemoveElement();
				Iterator<String> iterator = notRemoveAttributes.iterator();
				while (iterator.hasNext()) {

					String s = iterator.next();
					// One matching attribute is enough: with a list of [a, b], an element having
					// only b is protected, while a null element or an empty list gives false.
					if (currentElement.hasAttribute(s)) {
						notRemovable = true;
						break;
					}
				}
			}
			return notRemovable;
		}

	}
}
