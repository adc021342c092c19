/*
 * Modal Swing dialog that makes the user resolve each element of a differences document before a
 * new FESA class is exported. removeAmbiguities keeps a backup of the class XML and counts the
 * difference elements that carry the FESA id attribute. If there are any, it shows the dialog and
 * blocks until the dialog is hidden. Remove marks a selected difference element as decided, Rename
 * copies its id value onto a same-named element of the new class, Reset restores the class from
 * the backup, and OK closes only when the count reaches zero; the shared counter, decidedElements
 * and exportChanges carry the state between these listeners.
 */
package cern.fesa.plugin.view;

import cern.fesa.controllayer.FesaConfigurator;
import cern.fesa.controllayer.FesaUtils;
import cern.fesa.dao.IFesaDAOSynchronizationManagement;
import cern.fesa.model.FesaClass;
import cern.fesa.model.FesaException;
import cern.fesa.plugin.utils.FesaPluginUtils;
import cern.fesa.plugin.view.internal.XMLTreeNode;
import cern.fesa.plugin.view.internal.XMLTreePanel;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

import org.apache.log4j.Logger;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FesaRepositorySynchronization extends JDialog implements IFesaDAOSynchronizationManagement {

	private static final long serialVersionUID = 1L;

	private static final Logger LOGGER = Logger.getLogger(FesaRepositorySynchronization.class);
	
	private JSplitPane documentsArea = null;
	private JPanel documentsControls = null;
	private JSplitPane documentsTreesArea = null;  
	private JPanel spacerPanel = null;
	private JButton okButton = null;
	/** reference to this dialog, used from the inner listener classes */
	private JDialog dialog= null;	
	private JButton reset = null;

	private JPanel panelNewClassTree = null;
	private JPanel panelCurrentClassTree = null;
	private JLabel labelCurrentClass = null;
	private JLabel newClassTreeState = null;

	private JLabel currentClassTreeState = null;
	private XMLTreePanel newClassTree = null;
	private XMLTreePanel differencesTree = null;
	private JButton deprecatedElementButton = null;
	private JButton renameElementButton = null;

	/**
	 * Difference elements with the id attribute not yet handled by Remove or Rename; OK is
	 * accepted only at zero.
	 */
	private int elementsToSelectCurrentClass;
	
	private Document differences;
	private FesaClass newFesaClass;
	/**
	 * Copy of the class XML taken when removeAmbiguities starts; Reset rebuilds the new class from
	 * it.
	 */
	private FesaClass backUp;
	/**
	 * Result of removeAmbiguities; set true only by OK at count zero, or when nothing needs
	 * deciding.
	 */
	private boolean exportChanges=false;
	/**
	 * Difference elements already handled, so a second Remove or Rename on the same element does
	 * not lower the counter again.
	 */
	private List<Node> decidedElements;
	
	/**
	 * This is the default constructor
	 */
	public FesaRepositorySynchronization() {
		super();
		
		dialog = this;
		this.decidedElements=new ArrayList<Node>();
	}

	/**
	 * Returns true when the changes may be exported. If nothing needs deciding, the dialog is
	 * built but never shown and true is returned at once. Otherwise the modal setVisible call
	 * blocks until the dialog is hidden, so closing it any way other than OK leaves the result
	 * false.
	 */
	public boolean removeAmbiguities(FesaClass fesaClass,Document difs) throws FesaException {
		this.newFesaClass = fesaClass;
		this.exportChanges=false;
		try{		
			backUp= new FesaClass();
			Document doc= FesaUtils.createNewDocument();
			FesaUtils.addNodeToDocument(fesaClass.getXmlContent().getDocumentElement(), doc, true);		
			backUp.setXmlContent(doc);
		}
		catch (FesaException e) {
			throw e;
		}
		catch (Exception e) {
			LOGGER.error(e,e);
		}
		
		this.differences = difs;
		this.elementsToSelectCurrentClass = countElements(difs.getDocumentElement());

		// initialize must come first: it creates the tree panels lazily, and the setDocument calls
		// below need them.
		initialize();
		this.newClassTree.setDocument(this.newFesaClass.getXmlContent());
		this.differencesTree.setDocument(this.differences);
		updateDocumentsInfo();
		if (this.elementsToSelectCurrentClass>0){
			this.setModal(true);
			this.setVisible(true);
		}
		else{
			this.exportChanges=true;
		}
		return this.exportChanges;
	}

	/**
	 * This method initializes this
	 * 
	 */
	private void initialize() {
		// Fixed size, since resizing is turned off below.
		this.setSize(962, 375);
		this.setContentPane(getDocumentsArea());
		this.setTitle("FESA promotion");
		this.setResizable(false);
	}

	/**
	 * Refreshes the counter label; each change to elementsToSelectCurrentClass is followed by a
	 * call here.
	 */
	private void updateDocumentsInfo() {
		this.currentClassTreeState.setText(elementsToSelectCurrentClass+" elements to select");
		if (this.elementsToSelectCurrentClass>0)
			this.currentClassTreeState.setForeground(Color.RED);
		else
			this.currentClassTreeState.setForeground(Color.GREEN);
	}

	/**
	 * Counts this element and every descendant element that carries the FESA id attribute,
	 * skipping text and other non-element nodes. For a root with the attribute and two children,
	 * one of which has it, the result is 2.
	 */
	private int countElements(Element element) throws FesaException{
		int result = 0;
		if (element.hasAttribute(FesaConfigurator.getInstance().getFesaIdAttribute()))
			result++;
		NodeList children = element.getChildNodes();
		for(int i = 0 ; i < children.getLength();i++){
			if (children.item(i) instanceof Element)
				result+=countElements((Element)children.item(i));
		}
		return result;	
	}
	/**
	 * This method initializes documentsArea	
	 * 	
	 * @return javax.swing.JSplitPane	
	 */
	private JSplitPane getDocumentsArea() {
		// Built on the first call only; the button panel goes on the right and both trees on the
		// left.
		if (documentsArea == null) {
			
			documentsArea = new JSplitPane();
			documentsArea.setRightComponent(getDocumentsControls());
			documentsArea.setLeftComponent(getDocumentsTreesArea());
		}
		return documentsArea;
	}

	/**
	 * This method initializes documentsControls	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getDocumentsControls() {
		if (documentsControls == null) {
			GridLayout gridLayout = new GridLayout();
			// Five rows: one spacer panel and four buttons, in the order they are added below.
			gridLayout.setRows(5);
			gridLayout.setVgap(30);
			documentsControls = new JPanel();
			documentsControls.setLayout(gridLayout);
			documentsControls.add(getSpacerPanel(), null);
			documentsControls.add(getDeprecatedElementButton(), null);
			documentsControls.add(getRenameElementButton(), null);
			documentsControls.add(getOkButton(), null);
			documentsControls.add(getReset(), null);
		}
		return documentsControls;
	}


	/**
	 * This method initializes documentsTreesArea	
	 * 	
	 * @return javax.swing.JSplitPane	
	 */
	private JSplitPane getDocumentsTreesArea() {
		if (documentsTreesArea == null) {
			documentsTreesArea = new JSplitPane();
			// The differences tree sits on the right and the new class tree on the left.
			documentsTreesArea.setRightComponent(getPanelCurrentClassTree());
			documentsTreesArea.setLeftComponent(getPanelNewClassTree());
			
		}
		return documentsTreesArea;
	}

	/**
	 * This method initializes deprecatedElementButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getDeprecatedElementButton() {
		if (deprecatedElementButton == null) {
			deprecatedElementButton = new JButton();
			deprecatedElementButton.setText("Remove");
			deprecatedElementButton.setName("deprecatedElementButton");
			deprecatedElementButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {

					// The selected difference element is marked as removed; only elements with the
					// id attribute are counted. The cast assumes the tree holds XMLTreeNode instances.
					XMLTreeNode currentNode=(XMLTreeNode)differencesTree.getCurrentNode();

					if (currentNode != null && currentNode.getElement().hasAttribute(FesaConfigurator.getInstance().getFesaIdAttribute())){		
						// An element already decided is ignored, so repeated clicks keep the
						// counter correct.
						if (!decidedElements.contains(currentNode.getElement())){
							elementsToSelectCurrentClass--;
							decidedElements.add(currentNode.getElement());
							updateDocumentsInfo();
						}
					}
				}
			});
		}
		return deprecatedElementButton;
	}

	/**
	 * This method initializes renameElementButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getRenameElementButton() {
		if (renameElementButton == null) {
			renameElementButton = new JButton();
			renameElementButton.setText("Rename");
			renameElementButton.setName("renameElementButton");
			renameElementButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {

					XMLTreeNode differenceNode=(XMLTreeNode)differencesTree.getCurrentNode();
					XMLTreeNode newClassNode=(XMLTreeNode)newClassTree.getCurrentNode();

					try {
						if (differenceNode != null && newClassNode != null){
							// Only elements with the same tag name can be paired, and only a difference
							// element with the id attribute. Otherwise nothing happens and no message
							// is shown.
							if (differenceNode.getElement().getNodeName().equals(newClassNode.getElement().getNodeName())
									&& differenceNode.getElement().hasAttribute(FesaConfigurator.getInstance().getFesaIdAttribute()))
								if (!decidedElements.contains(differenceNode.getElement())){
										// The new class element takes the difference element's id
										// value, which matches it to that element. For example,
										// with a selected difference field whose id value is 7 and
										// a new field without one, the new field gets 7 and the
										// counter drops by one.
										newClassNode.getElement().setAttribute(FesaConfigurator.getInstance().getFesaIdAttribute(),differenceNode.getElement().getAttribute(FesaConfigurator.getInstance().getFesaIdAttribute()));
										elementsToSelectCurrentClass--;
										updateDocumentsInfo();
										decidedElements.add(differenceNode.getElement());
										// Repaints so the changed attribute shows in the tree.
										newClassTree.repaint();

								}
						}
					} catch (DOMException e1) {
						LOGGER.error(e1.getMessage(),e1);
						FesaPluginUtils.showError(e1.getMessage());
					}

				}
			});
		}
		return renameElementButton;
	}

	/**
	 * This method initializes spacerPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getSpacerPanel() {
		if (spacerPanel == null) {
			spacerPanel = new JPanel();
			spacerPanel.setLayout(new GridBagLayout());
		}
		return spacerPanel;
	}

	/**
	 * This method initializes okButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getOkButton() {
		if (okButton == null) {
			okButton = new JButton();
			okButton.setText("OK");
			okButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Any undecided element keeps the dialog open and shows a message.
					if (elementsToSelectCurrentClass==0){
						exportChanges=true;
						// Hiding the modal dialog lets the blocked setVisible call in
						// removeAmbiguities return.
						dialog.setVisible(false);
					}
					else
						JOptionPane.showMessageDialog(null,"There are still elements to select");
				}

			});
		}
		return okButton;
	}
	
	/**
	 * This method initializes reset	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getReset() {
		if (reset == null) {
			reset = new JButton();
			reset.setText("Reset");
			reset.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					try {
						// Restores the starting state: the counter is recounted, the class gets a
						// fresh document built from backUp's root element rather than backUp's own
						// document, and all decisions are forgotten.
						elementsToSelectCurrentClass=countElements(differences.getDocumentElement());
						Document doc= FesaUtils.createNewDocument();
						FesaUtils.addNodeToDocument(backUp.getXmlContent().getDocumentElement(), doc, true);		
						newFesaClass.setXmlContent(doc);
						decidedElements.clear();
						newClassTree.setDocument(doc);
					} catch (Exception e1) {
						LOGGER.error(e1.getMessage(),e1);
						FesaPluginUtils.showError(e1.getMessage());
					}
					// Runs even after a failure, so the label shows whatever count was reached.
					updateDocumentsInfo();
					newClassTree.repaint();
				}

			});
		}
		return reset;
	}


	/**
	 * This method initializes panelNewClassTree	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPanelNewClassTree() {
		if (panelNewClassTree == null) {
			newClassTreeState = new JLabel();
			newClassTreeState.setText("");
			panelNewClassTree = new JPanel();
			newClassTree=new XMLTreePanel();
			// panelNewClassTree is already assigned here, so the nested getter call returns it
			// instead of building it again.
			panelNewClassTree.setLayout(new BoxLayout(getPanelNewClassTree(), BoxLayout.Y_AXIS));
			panelNewClassTree.add(newClassTree, null);
			panelNewClassTree.add(newClassTreeState, null);
		}
		return panelNewClassTree;
	}

	/**
	 * This method initializes panelCurrentClassTree	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPanelCurrentClassTree() {
		if (panelCurrentClassTree == null) {
			currentClassTreeState = new JLabel();
			// Placeholder text, replaced by updateDocumentsInfo once removeAmbiguities runs.
			currentClassTreeState.setText("JLabel");
			labelCurrentClass = new JLabel();
			labelCurrentClass.setText("Current FESA class");
			panelCurrentClassTree = new JPanel();
			// As in getPanelNewClassTree, the field is set before the nested getter call, which
			// therefore returns it.
			panelCurrentClassTree.setLayout(new BoxLayout(getPanelCurrentClassTree(), BoxLayout.Y_AXIS));
			panelCurrentClassTree.add(labelCurrentClass, new GridBagConstraints());
			differencesTree=new XMLTreePanel();
			panelCurrentClassTree.add(differencesTree, null);
			panelCurrentClassTree.add(currentClassTreeState, null);
		}
		return panelCurrentClassTree;
	}
}
