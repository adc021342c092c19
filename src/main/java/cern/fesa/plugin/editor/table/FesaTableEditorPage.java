package cern.fesa.plugin.editor.table;

import cern.fesa.controllayer.FesaConfigurator;
import cern.fesa.controllayer.FesaUtils;
import cern.fesa.model.FesaException;
import cern.fesa.plugin.core.FesaPluginException;
import cern.fesa.plugin.editor.FesaEditor;
import cern.fesa.plugin.editor.autocomplete.FesaDesignAutocompletionHandler;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.apache.log4j.Logger;
import org.apache.xpath.XPathAPI;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.wst.xml.core.internal.document.AttrImpl;
import org.eclipse.wst.xml.core.internal.document.ElementImpl;
import org.eclipse.wst.xml.ui.internal.tabletree.IDesignViewer;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSSerializer;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * 
 * {@link FesaTableEditorPage} contributes to the design of the xml document in the <code> design viewer </code> of the XML
 * editor which provides as viewer in a table view.
 * 
 */
public class FesaTableEditorPage extends TableViewer implements IDesignViewer {

	/** The table contained in the viewer. */
	private Table table = null;
	/** The editor in which the viewer resides. */
	private FesaEditor editor = null;
	/** The TableItem that has been clicked. */
	private TableItem itemClicked = null;
	/** The mouse position that has been clicked. */
	private Point pointClicked = null;
	/** Name of the column containing name attributes. */
	private String title = FesaConfigurator.getInstance().getFesaInstance();

	/**
	 * Shared by all columns to build the property descriptors that supply the cell editors.
	 */
	FesaDesignAutocompletionHandler handler = new FesaDesignAutocompletionHandler();

	/** Counter used in case of many copies of a device instance */
	private int copyAddCounter = 0;
	
	/** Logger */
	public static Logger LOGGER = Logger.getLogger(FesaTableEditorPage.class);

	/**
	 * Provides methods to update all viewer labels.
	 */
	private class FesaContentProvider extends ArrayContentProvider implements IContentProvider {

		@Override
		public void dispose() {
			super.dispose();
		}

		/**
		 * Notifies this content provider that the given viewer's <code> TableViewer </code> input has been switched to a
		 * different element.
		 * 
		 * <p>
		 * If the <code> TableViewer </code> is switched between two elements, it is called once with the previous input
		 * element and the current (new) input element.
		 * 
		 * @param viewer
		 *            the viewer whose input has been changed
		 * @param oldInput
		 *            the old input element, or <code>null</code> if the viewer did not have previously an input
		 * @param newInput
		 *            the new input element, or <code>null</code> if the viewer does not have an input
		 */
		public void inputChanged(final Viewer viewer, final Object oldInput, Object newInput) {

			// Keep the old input for a TableViewer when the new input is null
			if (viewer instanceof TableViewer && newInput == null) {
				// Keeping a previous NodeList means the table is rebuilt from the model instead of
				// being left unchanged.
				if (oldInput instanceof NodeList) {
					newInput = oldInput;
				}
			}

			updateContents(viewer, oldInput, newInput);
		}

		/**
		 * Updates all labels according to document modifications provided by parser
		 * 
		 * @param viewer
		 *            the viewer whose input has been changed
		 * @param oldInput
		 *            the old input element, or <code>null</code> if the viewer did not have previously an input
		 * @param newInput
		 *            the new input element, or <code>null</code> if the viewer does not have an input
		 */
		private void updateContents(final Viewer viewer, final Object oldInput, final Object newInput) {

			// A null input leaves the table as it is.
			if (newInput != null) {
				try {

					List<String> columnNames = retrieveColumnNames();

					if (!columnNames.isEmpty() && columnNames != null) {
						displayTable(viewer, columnNames);
						initContextMenu(viewer);
					}

				} catch (FesaException e) {
					LOGGER.error(e.getMessage(), e);
				}
			}
		}

		/**
		 * Displays data in the table.
		 * 
		 * @param viewer
		 *            the table viewer
		 * @param columns
		 *            the list of valid columns
		 */
		private void displayTable(Viewer viewer, List<String> columns) {

			if (viewer != null && !columns.isEmpty() && columns != null) {
				TableViewer tableViewer = (TableViewer) viewer;

				// Remove existing table columns
				while (tableViewer.getTable().getColumns().length > 0) {
					// getColumns() returns a fresh array on each call, so the first column is
					// disposed repeatedly until none remain.
					tableViewer.getTable().getColumns()[0].dispose();
				}

				// Rows are cleared after the columns, before the new columns are created.
				cleanTable();
				createColumns(tableViewer, columns);

				// Re-reads the table so the later design and pack steps act on this viewer's
				// table.
				table = tableViewer.getTable();

				setTableDesign();
				packTable();
			}
		}

		/**
		 * Creates all table columns and puts the relevant contents in the table cell. Provides the column with a
		 * {@link ColumnLabelProvider} which is responsible to search the xml for the requested data.
		 * 
		 * @param viewer
		 *            the table viewer
		 * @param columnNames
		 *            the list of columns
		 */
		private void createColumns(final TableViewer viewer, List<String> columnNames) {

			for (int i = 0; i < columnNames.size(); i++) {
				// The width of 120 is only a starting value; packTable later resizes each column
				// to its content.
				final TableViewerColumn column = createTableViewerColumn(viewer, columnNames.get(i), 120);
				// A per-iteration final copy lets each label provider read its own column.
				final String columnName = columnNames.get(i);
				column.setLabelProvider(new ColumnLabelProvider() {
					@Override
					public String getText(Object element) {
						if (element instanceof FesaDeviceInstance) {
							FesaDeviceInstance f = (FesaDeviceInstance) element;
							return f.getElement(columnName);
						}
						return null;
					}
				});
				column.setEditingSupport(new BasicEditingSupport(viewer, columnName));
			}
		}

		/**
		 * Creates a <code> TableViewerColumn </code>.
		 * 
		 * @param viewer
		 *            the <code> TableViewer </code>
		 * @param title
		 *            the title of the <code> TableViewerColumn </code>
		 * @param bound
		 *            the size
		 * @return a <code> TableViewerColumn </code>
		 */
		private TableViewerColumn createTableViewerColumn(final TableViewer viewer, final String title, final int bound) {
			final TableViewerColumn viewerColumn = new TableViewerColumn(viewer, SWT.NONE);
			final TableColumn column = viewerColumn.getColumn();
			column.setText(title);
			column.setWidth(bound);
			column.setResizable(true);
			column.setMoveable(true);
			return viewerColumn;
		}
	}
  
	/**
	 * Basic implementation of <code> EditingSupport </code> providing the interface for making a cell in
	 * <code> TableViewer </code> editable.
	 * 
	 * @see EditingSupport
	 */
	public class BasicEditingSupport extends EditingSupport {

		/** The <code> TableViewer </code> of the columns. */
		private final TableViewer viewer;
		/** The name (label) of the element at the cursor position. */
		private String _element;
		/** The attribute (value) of the element at the cursor position. */
		private String _attribute;
		/** The column name of the element at the cursor position. */
		private String _columnname;

		/**
		 * Constructor of {@link BasicEditingSupport}.
		 * 
		 * @param viewer
		 *            the <code>TableViewer</code>
		 * @param columnname
		 *            the name of the column
		 */
		public BasicEditingSupport(final TableViewer viewer, String columnname) {
			super(viewer);
			this.viewer = viewer;
			_columnname = columnname;

			// Split the column label in element and attribute
			if (columnname.contains(".")) {
				// Splits the label at its first dot. For example, "timing.unit" gives element
				// "timing" and attribute "unit".
				int pos = columnname.indexOf(".");
				String sub = columnname.substring(pos + 1, columnname.length());

				// A suffix equal to the value attribute keeps the whole label as the element name,
				// and leaves the attribute null.
				if (!sub.equals(FesaConfigurator.getInstance().getFesaValueAttribute())) {
					// A label starting with a dot leaves both the element and the attribute null.
					if (!(pos <= 0 || pos >= columnname.length())) {
						_element = columnname.substring(0, pos);
						_attribute = sub;
					}
				} else {
					_element = columnname;
					_attribute = null;
				}

			} else {
				_element = columnname;
				_attribute = null;
			}
		}

		/**
		 * Specifies the behaviour of the cell.
		 * 
		 * @param element
		 *            the element at the cursor position
		 */
		@Override
		protected CellEditor getCellEditor(final Object element) {

			// The element comes from the table input and must be a FesaDeviceInstance.
			Node node = ((FesaDeviceInstance) element).getNode(_columnname);
			if (node != null) {

				final IPropertyDescriptor pd = handler.createPropertyDescriptor(node);
				if (pd != null) {
					return pd.createPropertyEditor(viewer.getTable());
				}

			} else {
				// When the instance has no node for this column, a plain text editor is used.
				return new TextCellEditor(viewer.getTable());
			}
			// A null editor means this cell cannot be edited, even though canEdit returns true.
			return null;
		}

		/**
		 * Determines whether <code> EditingSupport </code> can be applied on the element.
		 * 
		 * @param element
		 *            the element at the cursor position
		 * @return <code>true</code>
		 */
		@Override
		protected boolean canEdit(final Object element) {
			return true;
		}

		/**
		 * Retrieves the value of the element at the cursor position.
		 * 
		 * @param element
		 *            the element at the cursor position
		 * @return the value of the element
		 */
		@Override
		protected Object getValue(final Object element) {

			String value = "";

			if (_attribute == null) {
				// With a null attribute, _element holds the full column label, so both branches
				// read the value by column label.
				value = ((FesaDeviceInstance) element).getElement(_element);
			} else {
				value = ((FesaDeviceInstance) element).getElement(_columnname);
			}

			return value;

		}

		/**
		 * Takes the new value of the element at the cursor position and applies it to the xml document.
		 * 
		 * @param element
		 *            the element at the cursor position
		 * @param value
		 *            the new value of the element
		 */
		@Override
		protected void setValue(final Object element, final Object value) {

			// If attribute is null then determine the name or value
			if (_attribute == null) {
				// The title column holds the instance name, so the edit goes to the name attribute
				// of the element.
				if (_columnname.equals(title)) {
					// Set the name of the element
					populateChangesToDocument((FesaDeviceInstance) element, _element, FesaConfigurator.getInstance().getFesaNameAttribute(),
							String.valueOf(value));
					((FesaDeviceInstance) element).set(_columnname, String.valueOf(value), null);
				} else {
					// Populate changes to document
					populateChangesToDocument((FesaDeviceInstance) element, _element, "", String.valueOf(value));
					// Apply the changes to the device instance
					((FesaDeviceInstance) element).set(_element, String.valueOf(value), null);
				}
			} else {
				// Populate changes to document
				populateChangesToDocument((FesaDeviceInstance) element, _element, _attribute, String.valueOf(value));
				// Apply the changes to the device instance
				((FesaDeviceInstance) element).set(_columnname, String.valueOf(value), null);
			}

			// The refresh makes the label providers re-read the updated instance values.
			viewer.refresh();

		}
	}

	/**
	 * Constructor used to intitialise the <code> TableViewerPage </code>.
	 * 
	 * @param composite
	 *            the parent composite
	 */
	public FesaTableEditorPage(final Composite composite) {
		// MULTI allows several rows to be selected, which the "selected instances" action needs.
		super(composite, SWT.MULTI | SWT.FULL_SELECTION);
		table = getTable();
		setTableDesign();
		setContentProvider(new FesaContentProvider());

		// Add listener, to know where the cursor is on a mouse click
		table.addListener(SWT.MouseDown, new Listener() {
			@Override
			public void handleEvent(final Event event) {

				// Stores the click position and row for the context menu actions. itemClicked is
				// null when the click hits no row.
				pointClicked = new Point(event.x, event.y);
				itemClicked = table.getItem(pointClicked);

				if (itemClicked == null) {
					return;
				}
			}
		});
	}

	/**
	 * Sets the design of the table.
	 */
	private void setTableDesign() {
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
	}

	/**
	 * Function to return current object as ISelectionProvider
	 * 
	 * @return TableViewerPage as ISelectionProvider
	 */
	@Override	
	public ISelectionProvider getSelectionProvider() {
		return this;
	}

	/**
	 * Returns the name of the viewer tab.
	 * 
	 * @return the title of the tab as String
	 */
	@Override
	public String getTitle() {
		return "Device instances";
	}

	/**
	 * Updates the document.
	 * 
	 * @param document
	 *            the new document
	 */
	@Override
	public void setDocument(final IDocument document) {
		// setFesaEditor must have been called before the document is set.
		editor.getDesignEditor().setDocument(document);
	}

	/**
	 * Returns the {@link FesaEditor}.
	 * 
	 * @return the {@link FesaEditor}
	 */
	public FesaEditor getFesaEditor() {
		return editor;
	}

	/**
	 * Sets the {@link FesaEditor}.
	 * 
	 * @param editor
	 *            the {@link FesaEditor}
	 */
	public void setFesaEditor(final FesaEditor editor) {
		// Once a non-null editor is set, later calls are ignored.
		if (this.editor == null) {
			this.editor = editor;
		}
	}

	/**
	 * Initalises the context menu.
	 * 
	 * @param viewer
	 *            the viewer
	 */
	private void initContextMenu(final Viewer viewer) {
		// This runs on every input change and replaces the menu of the control with a new one.
		final MenuManager mgr = new MenuManager();
		viewer.getControl().setMenu(mgr.createContextMenu(viewer.getControl()));

		// Add action "Use value for all instances"
		mgr.add(new Action("Use value for all instances") {

			public void run() {

				// The refresh can dispose the TableItem recorded on the last click, which is why
				// every loop checks isDisposed.
				viewer.refresh();

				if (itemClicked != null && pointClicked != null) {

					for (int i = 0; i < table.getColumnCount(); i++) {

						if (itemClicked.isDisposed()) {
							continue;
						}

						// Create rectangle containing the selected point in the table
						final Rectangle rect = itemClicked.getBounds(i);
						// The column whose cell bounds contain the click point is the column whose
						// value gets copied.
						if (rect.contains(pointClicked)) {
							// The row index comes from the click position, not from the selection.
							TableItem item = table.getItem(pointClicked);
							int index = table.indexOf(item); // the row number of the table (starting at 0)

							try {
								// Set all cells in the column to the value of the selected cell
								setTableColumnItems(index, i, itemClicked.getText(i));
							} catch (FesaException e) {
								LOGGER.error(e.getMessage(), e);
							}
						}
					}
					return;
				}
			}
		});

		// Add action "Use value for selected instances"
		mgr.add(new Action("Use value for all selected instances") {

			public void run() {

				viewer.refresh();

				if (itemClicked != null && pointClicked != null) {

					for (int i = 0; i < table.getColumnCount(); i++) {

						if (itemClicked.isDisposed()) {
							continue;
						}

						// Create rectangle containing the selected point in the table
						final Rectangle rect = itemClicked.getBounds(i);
						if (rect.contains(pointClicked)) {
							TableItem item = table.getItem(pointClicked);
							int index = table.indexOf(item); // the row number of the table (starting at 0)
							// The values are applied to the selected rows, using the clicked row
							// as the source.
							int[] selectionIndices = table.getSelectionIndices();

							try {
								// Set the selected cells in the column to the value of the selected cell
								setTableColumnItems(selectionIndices, index, i, itemClicked.getText(i));
							} catch (FesaException e) {
								LOGGER.error(e.getMessage(), e);
							}

						}
					}

					return;
				}
			}
		});

		// Add action "Copy instance"
		mgr.add(new Action("Copy instance") {
			public void run() {

				viewer.refresh();

				// The column count is taken from the first model instance; with none there is
				// nothing to copy.
				if (ModelProvider.INSTANCE.getInstances().isEmpty()) {
					return;
				}
				int nofColumns = ModelProvider.INSTANCE.getInstances().get(0).getElements().size();

				if (itemClicked != null && pointClicked != null) {

					for (int i = 0; i < nofColumns; i++) {

						if (itemClicked.isDisposed()) {
							continue;
						}

						// Create rectangle containing the selected point in the table
						final Rectangle rect = itemClicked.getBounds(i);
						if (rect.contains(pointClicked)) {

							// the row number of the table (starting at 0)
							int index = table.indexOf(itemClicked);

							// Copies the row that was clicked.
							copyInstance(index);
						}
					}
				} else {

					// Select the last row
					int length = table.getItems().length;
					// With no recorded click, the last row is selected and copied.
					table.setSelection(length - 1);

					// Copy the selected instance
					int index = table.getSelectionIndex();
					copyInstance(index);
				}

			}
		});

		// Add action "Remove instance"
		mgr.add(new Action("Remove instance") {
			public void run() {

				viewer.refresh();

				if (ModelProvider.INSTANCE.getInstances().isEmpty()) {
					return;
				}
				int nofColumns = ModelProvider.INSTANCE.getInstances().get(0).getElements().size();

				if (itemClicked != null && pointClicked != null) {

					for (int i = 0; i < nofColumns; i++) {

						if (itemClicked.isDisposed()) {
							continue;
						}

						// Create rectangle containing the selected point in the table
						final Rectangle rect = itemClicked.getBounds(i);
						if (rect.contains(pointClicked)) {
							// The row number of the table (starting at 0)
							int index = table.indexOf(itemClicked);
							// Deletes the row that was clicked.
							deleteInstance(index);
						}
					}

					return;
				}

			}
		});

	}

	/**
	 * Copies an instance of a FCG device class.
	 * 
	 * @param rowIndex
	 *            the index of the table row
	 */
	private void copyInstance(final int rowIndex) {

		if (ModelProvider.INSTANCE.getInstances().size() > 0) {
			if (rowIndex < ModelProvider.INSTANCE.getInstances().size()) {

				FesaDeviceInstance instance = ModelProvider.INSTANCE.getInstances().get(rowIndex);

				// Get the xpath pointing to the instances nodes
				String xpath = buildXPathForInstance(instance);

				// Look up the instance node in the design document
				Node node;
				try {
					// The lookup runs on the design editor's input document, not on the file on
					// disk.
					node = XPathAPI.selectSingleNode(getTmpDocument().getDocumentElement(), xpath);

					if (node != null) {
						Element instanceElement = (Element) node;
						// A deep clone copies the whole instance subtree, including all its
						// settings.
						Element copiedElement = (Element) instanceElement.cloneNode(true);
						// Get the instance name value
						String name = copiedElement.getAttribute(FesaConfigurator.getInstance().getFesaNameAttribute());

						// Set new instance name value
						copyAddCounter++;
						// The counter is shared by all copies and never reset. For example,
						// copying "dev" twice gives "dev1" and then "dev2", and copying "dev1"
						// next gives "dev13".
						copiedElement.setAttribute(FesaConfigurator.getInstance().getFesaNameAttribute(),
								name + String.valueOf(copyAddCounter));

						// Insert copied node next to original node
						instanceElement.getParentNode().insertBefore(copiedElement, instanceElement.getNextSibling());
					}

				} catch (FesaPluginException | TransformerException | DOMException e) {
					LOGGER.error(e.getMessage(), e);
				}

			}
		}
	}

	/**
	 * Deletes an instance of a FCG device class.
	 * 
	 * @param rowIndex
	 *            the index of the table row
	 */
	private void deleteInstance(final int rowIndex) {

		if (ModelProvider.INSTANCE.getInstances().size() > 0) {
			if (rowIndex < ModelProvider.INSTANCE.getInstances().size()) {

				FesaDeviceInstance instance = ModelProvider.INSTANCE.getInstances().get(rowIndex);
				// The instance is removed from the model before the document node is looked up. If
				// the lookup finds nothing, the model entry is already gone and only an error is
				// logged.
				ModelProvider.INSTANCE.getInstances().remove(rowIndex);

				// Get the xpath pointing to the instances nodes
				String xpath = buildXPathForInstance(instance);

				// Look up the instance node in the design document
				Node node;
				try {
					node = XPathAPI.selectSingleNode(getTmpDocument().getDocumentElement(), xpath);

					if (node != null) {
						Element instanceElement = (Element) node;
						Element parent = (Element) instanceElement.getParentNode();
						parent.removeChild(instanceElement);
					} else {
						LOGGER.error("Instance " + xpath + "could not be removed.");
					}

				} catch (FesaPluginException | TransformerException e) {
					LOGGER.error(e.getMessage(), e);
				}
			}
		}
	}

	/**
	 * Builds the xpath expression needed for navigating to the entry of the given instance.
	 * 
	 * @param instance
	 *            the instance from with the xpath is built
	 * @return the xpath as String
	 */
	private String buildXPathForInstance(FesaDeviceInstance instance) {

		if (instance != null) {
			String xpath = null;
			// The instance name is the value held under the title column.
			String name = instance.getElement(title);

			// The xpath is the path of the instance node followed by the configured name-attribute
			// fragment, the instance name and a closing "']". The fragment must therefore open a
			// predicate with a single quote.
			xpath = FesaUtils.getPath(instance.getInstanceNode());
			xpath = xpath + FesaConfigurator.getInstance().getFesaAtNameAttribute();
			xpath = xpath + name;
			xpath = xpath + "']";

			return xpath;
		}

		return null;
	}

	/**
	 * Set table column contents for all instances
	 * 
	 * @param rowIndex
	 *            the index of the table row
	 * @param columnIndex
	 *            the index of the table column
	 * @param newText
	 *            the new value as String
	 * @throws FesaException
	 */
	private void setTableColumnItems(int rowIndex, int columnIndex, String newText) throws FesaException {

		TableItem[] items = table.getItems();
		String elementName;

		try {
			// getText() returns the text of the first column, which is the instance name used to
			// find the instance later on.
			elementName = items[rowIndex].getText(); // The text of the first column of the row
			String columnName = table.getColumn(columnIndex).getText();
			String element = null, attribute = null;
			// The label is split at its first dot. A label without a dot targets the element's
			// value attribute.
			if (columnName.contains(".")) {
				int pos = columnName.indexOf(".");
				element = columnName.substring(0, pos);
				attribute = columnName.substring(pos + 1, columnName.length());
			} else {
				element = columnName;
				attribute = FesaConfigurator.getInstance().getFesaValueAttribute();
			}

			// The model is updated before the document is changed.
			if (changeAttributeValues(columnName, element, attribute, newText)) {
				editor.setFocus();
			}

			if (columnName.equals(title)) {
				// Set the name value for all instances
				if (populateChangesToDocumentAllElements(elementName, columnName, FesaConfigurator.getInstance().getFesaNameAttribute(), "", newText)) {
					editor.setFocus();
				}
			} else {
				// The column holds an element and one of its attributes
				if (columnName.contains(element) && columnName.contains(".") && columnName.contains(attribute)) {
					// A dotted label always lands here, since both of its parts are substrings of
					// the label.
					if (populateChangesToDocumentAllElements(elementName, element, attribute, "", newText)) {
						editor.setFocus();
					}
				} else {
					// If the attribute is the value attribute and the column
					// name does not contain the value attribute
					if (attribute.equals(FesaConfigurator.getInstance().getFesaValueAttribute()) && !columnName.contains(FesaConfigurator.getInstance().getFesaValueAttribute())) {

						// Here the label has no dot, so the attribute is the value attribute.
						if (populateChangesToDocumentAllElements(elementName, element, attribute, "", newText)) {
							editor.setFocus();
						}
					} else {
						// This branch is reached only for a label without a dot whose text
						// contains the value attribute's name. It passes an empty attribute and
						// the value attribute as child element.
						if (populateChangesToDocumentAllElements(elementName, element, "", FesaConfigurator.getInstance().getFesaValueAttribute(), newText)) {
							editor.setFocus();
						}
					}
				}
			}
		} catch (FesaPluginException e) {
			LOGGER.error(e.getMessage(), e);
		}
	}

	/**
	 * Apply table column contents on a set of selected instances
	 * 
	 * @param indices
	 *            the row indices of the selected instances
	 * @param rowIndex
	 *            the index of the table row
	 * @param columnIndex
	 *            the index of the table column
	 * @param newText
	 *            the new value as String
	 * @throws FesaException
	 */
	private void setTableColumnItems(int[] indices, int rowIndex, int columnIndex, String newText) throws FesaException {

		TableItem[] items = table.getItems();
		String elementName;

		try {

			elementName = items[rowIndex].getText(); // The text of the first
													// column of the row
			String columnName = table.getColumn(columnIndex).getText();
			String element = null, attribute = null;
			if (columnName.contains(".")) {
				int pos = columnName.indexOf(".");
				element = columnName.substring(0, pos);
				attribute = columnName.substring(pos + 1, columnName.length());
			} else {
				element = columnName;
				attribute = FesaConfigurator.getInstance().getFesaValueAttribute();
			}

			// Set values to all selected instances
			if (changeAttributeValuesSelectedInstances(indices, columnName, element, attribute, newText)) {
				// Set the focus of the editor
				editor.setFocus();
			}

			// Convert indices in instance names
			String[] instanceNames = new String[indices.length];
			for (int i = 0; i < indices.length; i++) {
				// Table selection indices are used directly as model indices, so table row order
				// must match the model list order. The name is read under the same key as the
				// title column.
				instanceNames[i] = ModelProvider.INSTANCE.getInstances().get(indices[i]).getElement(FesaConfigurator.getInstance().getFesaInstance());
			}

			if (columnName.equals(title)) {
				// Populate changes to xml document and tree for all selected instances
				if (populateChangesToDocumentSelectedElements(instanceNames, columnName, FesaConfigurator.getInstance().getFesaNameAttribute(), newText)) {
					// Set the focus of the editor
					editor.setFocus();
				}
			} else {
				// Populate changes to xml document and tree for all selected instances
				if (populateChangesToDocumentSelectedElements(instanceNames, element, attribute, newText)) {
					// Set the focus of the editor
					editor.setFocus();
				}
			}

		} catch (FesaPluginException e) {
			LOGGER.error(e.getMessage(), e);
		}
	}

	/**
	 * Populates the changes from the viewer to the tree and xml document
	 * 
	 * @param instance
	 *            the current table selected instance
	 * @param elementName
	 *            the name of the element
	 * @param attribute
	 *            the attribute of an document element
	 * @param newText
	 *            the new value to be set in the element
	 * @return whether the document was changed
	 */
	private Boolean populateChangesToDocument(final FesaDeviceInstance instance, final String elementName, final String attribute, final String newText) {

		Boolean changeIndicator = false;
		String nodename = null;

		// Empty, name and value attributes address the element itself, so the lookup key is just
		// the element name. Any other attribute is looked up as "element.attribute", for example
		// element "timing" and attribute "unit" give "timing.unit".
		if (attribute.isEmpty() || (attribute.equals(FesaConfigurator.getInstance().getFesaNameAttribute())) || (attribute.equals(FesaConfigurator.getInstance().getFesaValueAttribute()))) {
			nodename = elementName;
		} else {
			nodename = elementName + "." + attribute;
		}

		Node node = instance.getNode(nodename);

		try {

			// If the node is an attribute directly set the attribute value
			if (node instanceof AttrImpl) {
				// The value is compared first, so an unchanged value does not report a change.
				if (!node.getNodeValue().equals(newText)) {
					node.setNodeValue(newText);
					changeIndicator = true;
				}
			}

			// If the node is an element instead of an attribute
			if (node instanceof ElementImpl) {
				if (node.hasAttributes()) {
					// For an element the change goes to the attribute named by the argument, which
					// must exist on that element.
					if (!node.getAttributes().getNamedItem(attribute).getNodeValue().equals(newText)) {
						node.getAttributes().getNamedItem(attribute).setNodeValue(newText);
						changeIndicator = true;
					}
				} else {
					// in case of String data type
					if (node.hasChildNodes()) {
						NodeList nl = node.getChildNodes();

						// Each child node, normally a text node, gets the new value. This reports
						// a change even when the text was already equal, and returns without
						// further checks.
						for (int k = 0; k < nl.getLength(); k++) {
							nl.item(k).setNodeValue(newText);
							changeIndicator = true;
						}
						return changeIndicator;
					}
				}
			}

		} catch (DOMException e) {
			LOGGER.error(e.getMessage(), e);
		}

		return changeIndicator;

	}

	/**
	 * Writes the changes in the Design View back to Text View
	 * 
	 * @param instanceName
	 * @param element
	 * @param attribute
	 * @param childElement
	 * @param newText
	 */
	private boolean populateChangesToDocumentAllElements(final String instanceName, final String element, final String attribute, final String childElement, final String newText) {

		boolean changeIndicator = false;

		// Get the instance node
		FesaDeviceInstance instance = ModelProvider.INSTANCE.getInstance(instanceName);
		Node instanceNode = instance.getInstanceNode();

		if (instanceNode.hasChildNodes()) {

			Document doc = null;

			try {

				// Load the document of current instantiation file (main
				// document)
				String instanceDocument = //
				((FileEditorInput) this.editor.getEditorInput())//
						.getFile()//
						.getLocation()//
						.toOSString();

				LOGGER.debug("Load instantiation document from " + instanceDocument);
				// The file's location is its absolute path on disk, also for a project outside
				// the workspace folder.
				File instanceFile = new File(instanceDocument);

				if (instanceFile.exists()) {

					doc = FesaUtils.extractDOM(instanceFile);

					// If document is not empty, continue
					if (doc != null) {

						// Every element with this tag anywhere in the file is updated, not only
						// the one under the instance named by instanceName. That name only picks
						// the instance whose node must have children for anything to happen.
						NodeList list = doc.getElementsByTagName(element);

						if (list != null) {
							for (int i = 0; i < list.getLength(); i++) {

								Node n = list.item(i);

								if (n != null) {
									if (n.hasChildNodes()) {
										NodeList children = n.getChildNodes();

										if (children != null) {
											for (int j = 0; j < children.getLength(); j++) {
												Node value = children.item(j);

												if (value != null) {
													// Only the targeted child element, named like the
													// attribute or the child element, gets the value.
													if (value instanceof Element && (value.getNodeName().equals(attribute) || value.getNodeName().equals(childElement))) {
														if (!value.getTextContent().equals(newText)) {
															// setTextContent replaces the whole content of the
															// child element with a single text node.
															value.setTextContent(newText);
															changeIndicator = true;
														}
													}
												}
											}
										}
									} else if (n.hasAttributes()) {

										// A matched element without children only gets the
										// attribute written. This counts as a change even when the
										// value was already equal.
										NamedNodeMap attributes = n.getAttributes();

										if (attributes != null) {

											Element e = (Element) n;
											e.setAttribute(attribute, newText);
											changeIndicator = true;
										}
									}
								}
							}
						}
					}
					// An unchanged document is never flushed back to the editor.
					if (changeIndicator) {
						editor.flush(doc);
						LOGGER.info("Changes applied in instantiation document.");
					}
				}

			} catch (SAXException | TransformerFactoryConfigurationError | IOException | DOMException e) {
				// Only the message is logged, and whatever change state was reached before the
				// failure is returned.
				LOGGER.error(e.getMessage());
			}
		}

		return changeIndicator;

	}

	/**
	 * Applies changes made in Design View to both Text View and XML Tree View for an array of selected instances
	 * 
	 * @param instanceNames
	 *            array of selected instance names
	 * @param element
	 *            name of the element
	 * @param attribute
	 *            name of the attribute
	 * @param newText
	 *            the leaf in the tree
	 */
	private boolean populateChangesToDocumentSelectedElements(final String[] instanceNames, final String element, final String attribute, final String newText) {

		boolean changeIndicator = false;
		boolean changed = false;
		Document doc = null;

		// For each instance selected
		for (String instanceName : instanceNames) {
			LOGGER.debug("Selected instances: " + instanceName);
			changeIndicator = false;

			// Get the instance node
			FesaDeviceInstance instance = ModelProvider.INSTANCE.getInstance(instanceName);
			Node instanceNode = instance.getInstanceNode();

			if (instanceNode.hasChildNodes()) {

				try {

					// Load the document of the current instantiation file (the main document)
					String instanceDocument = //
					((FileEditorInput) this.editor.getEditorInput())//
							.getFile()//
							.getLocation()//
							.toOSString();

					LOGGER.debug("Load instantiation document from " + instanceDocument);
					File instanceFile = new File(instanceDocument);

					if (instanceFile.exists()) {

						doc = FesaUtils.extractDOM(instanceFile);

						if (doc != null) {

							NodeList list = doc.getElementsByTagName(FesaConfigurator.getInstance().getFesaInstance());

							// Searches for selected instances and apply the changes for all
							// corresponding nodes
							if (list != null) {
								// The !changeIndicator condition stops the scan of instance
								// elements after the first change made in this loaded document.
								for (int i = 0; i < list.getLength() && !changeIndicator; i++) {

									Node n = list.item(i);

									if (n != null && n.hasAttributes()) {

										// Each instance element is matched to a selected name
										// through its name attribute, so every instance element
										// here is expected to carry that attribute.
										String name = n.getAttributes().getNamedItem(FesaConfigurator.getInstance().getFesaNameAttribute()).getNodeValue();

										if (name.equals(instanceName)) {
											if (n.hasChildNodes()) {
												NodeList children = n.getChildNodes();

												if (children != null) {
													for (int j = 0; j < children.getLength() && !changeIndicator; j++) {
														Node child = children.item(j);

														if (child != null) {

															if (child.hasChildNodes()) {
																NodeList grandChildren = child.getChildNodes();
																if (grandChildren != null) {

																	// Walks the grandchildren of each child of the
																	// matched instance and looks for an element named
																	// like the column's element part. The labelled break
																	// ends only this grandchild loop, once an attribute
																	// has been set.
																	goToTheBottom: for (int k = 0; k < grandChildren.getLength(); k++) {
																		Node grandChild = grandChildren.item(k);

																		if (grandChild instanceof Element) {
																			if (grandChild.getNodeName().equals(element)) {

																				if (grandChild.hasChildNodes()) {
																					NodeList grandGrandChildren = grandChild.getChildNodes();
																					if (grandGrandChildren != null) {
																						for (int l = 0; l < grandGrandChildren.getLength(); l++) {
																							Node grandGrandChild = grandGrandChildren.item(l);
																							if (grandGrandChild != null) {
																								// A child element whose name equals the attribute
																								// name gets its text replaced. Equal text leaves the
																								// flag unchanged, so the file is not rewritten for a
																								// no-op.
																								if (grandGrandChild.getNodeName().equals(attribute)) {
																									if (!grandGrandChild.getTextContent().equals(newText)) {
																										grandGrandChild.setTextContent(newText);
																										changeIndicator = true;
																									}
																								}
																							}
																						}
																					}
																				} else {

																					// A matching element with no children but with
																					// attributes gets the attribute set directly.
																					// setAttribute creates the attribute when it is
																					// absent.
																					if (grandChild.hasAttributes()) {
																						NamedNodeMap attributes = grandChild.getAttributes();

																						if (attributes != null) {

																							Element e = (Element) grandChild;
																							e.setAttribute(attribute, newText);
																							changeIndicator = true;
																							break goToTheBottom;
																						}
																					}
																				}
																			}
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}

					// The document is flushed only when something changed, then the next selected
					// instance is loaded from the flushed file.
					if (changeIndicator) {

						if (doc != null) {
							editor.flush(doc);
							LOGGER.info("Changes applied in instantiation document.");
							changed = true;
						}
					}
				} catch (SAXException | TransformerFactoryConfigurationError | IOException | DOMException e) {
					LOGGER.error(e.getMessage());
				}
			}
		}

		return changed;
	}

	/**
	 * Retrieves table column names.
	 * 
	 * @return the list of column names
	 */
	private List<String> retrieveColumnNames() throws FesaException {
		return ModelProvider.INSTANCE.getColumnNames();
	}

	/**
	 * Changes the value of an attribute for all instances.
	 * 
	 * @param columnName
	 *            the name of the column
	 * @param elementName
	 *            the name of the element
	 * @param attribute
	 *            the attribute
	 * @param newValue
	 *            the new value
	 * @return <code>changeIndicator</code> indicates whether there were any changes in the xml document or not
	 *         (<code>true</code> or <code>false</code>)
	 */
	private boolean changeAttributeValues(String columnName, String elementName, String attribute, String newValue) throws FesaPluginException {

		// Change the value of the attribute
		return ModelProvider.INSTANCE.setValueForAllInstances(columnName, newValue);

	}

	/**
	 * Changes the value of an attribute for all selected instances.
	 * 
	 * @param indices
	 *            the indices of the selected instances
	 * @param columnName
	 *            the name of the column
	 * @param elementName
	 *            the name of the element
	 * @param attribute
	 *            the attribute
	 * @param newValue
	 *            the new value
	 * @return <code>changeIndicator</code> indicates whether there were any changes in the xml document or not
	 *         (<code>true</code> or <code>false</code>)
	 */
	private boolean changeAttributeValuesSelectedInstances(int[] indices, String columnName, String elementName, String attribute, String newValue) throws FesaPluginException {

		return ModelProvider.INSTANCE.setValueForSelectedInstances(indices, columnName, newValue);
	}

	/**
	 * Returns the <code>xml document</code> of the instantiation file
	 * 
	 * @return the <code>xml document</code>
	 * @throws FesaPluginException
	 */
	private Document getTmpDocument() throws FesaPluginException {

		// Get the current instantiation file (main document)
		Document docTemp = (Document) editor.getDesignEditor().getInput();

		// If document is not empty, continue
		if (docTemp != null) {
			return docTemp;
		} else {
			// An editor with no design input document cannot copy or delete instances.
			throw new FesaPluginException(FesaPluginException.FESA_DOCUMENT_CANNOT_BE_READ);
		}
	}

	/**
	 * Packs the columns of the table.
	 */
	public void packTable() {
		for (int i = 0; i < table.getColumnCount(); i++) {
			table.getColumn(i).pack();
		}
	}

	/**
	 * Updates the table view.
	 */
	public void updateTable() {
		// update() processes pending paints, and redraw() then schedules a full repaint.
		table.update();
		table.redraw();
	}

	/**
	 * Cleans all fields of the table.
	 */
	public void cleanTable() {
		table.removeAll();
	}


	/**
	 * Checks the device instance list and the table, then clears all column labels and removes all content of the
	 * table.
	 */
	public void resetTableContents() {

		if (ModelProvider.INSTANCE.getInstances().size() > 0) {
			if (table != null) {
				// Fetch all columns
				table.removeAll();
				int columns = table.getColumnCount();
				for (int i = 0; i < columns; i++) {
					table.getColumns()[i].setText("");
				}
				table.removeAll();
			}
		}
	}

	/**
	 * Returns string with content of document
	 * 
	 * @param doc
	 *            the {@link Document}
	 * @return the content of the given {@link Document} as {@link String}
	 */
	@SuppressWarnings("unused")
	private String getStringFromDoc(Document doc) {
		DOMImplementationLS domImplementation = (DOMImplementationLS) doc.getImplementation();
		LSSerializer lsSerializer = domImplementation.createLSSerializer();
		return lsSerializer.writeToString(doc);
	}

	/**
	 * Parse a XML string to convert to a DOM.
	 * 
	 * @param xmlSource
	 *            {@link String}
	 * @return the parsed {@link Document}
	 * @throws SAXException
	 * @throws ParserConfigurationException
	 * @throws IOException
	 */
	@SuppressWarnings("unused")
	private Document stringToDom(String xmlSource) throws SAXException, ParserConfigurationException, IOException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Do not resolve external entities or DTDs
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		return builder.parse(new InputSource(new StringReader(xmlSource)));
	}

}
