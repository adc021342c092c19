package cern.fesa.plugin.view.internal;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

import org.w3c.dom.Document;

/**
 * A Swing panel showing a DOM document as a tree of XMLTreeNode.
 */
public class XMLTreePanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private final JTree tree = new JTree(new DefaultTreeModel(null));

	public XMLTreePanel() {
		super(new BorderLayout());
		add(new JScrollPane(tree), BorderLayout.CENTER);
	}

	/**
	 * Shows the document, every node expanded.
	 */
	public void setDocument(final Document document) {
		final XMLTreeNode root = document == null || document.getDocumentElement() == null ? null
				: new XMLTreeNode(document.getDocumentElement());
		tree.setModel(new DefaultTreeModel(root));
		for (int row = 0; row < tree.getRowCount(); row++) {
			tree.expandRow(row);
		}
	}

	/**
	 * The selected node, null when none is.
	 */
	public TreeNode getCurrentNode() {
		return tree.getLastSelectedPathComponent() instanceof TreeNode ? (TreeNode) tree.getLastSelectedPathComponent() : null;
	}
}
