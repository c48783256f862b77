/*
 * Wraps a tree and a second panel as the two children of one bordered panel, with tree dragging
 * and moves between parents turned off; getTag reports it as tree-panel.
 */
package nl.quarara.esp.uiobjects;

public class TreePanel
	extends
		Panel {
	private static final long serialVersionUID = -9125291660807716207L;
	protected static final String tag = "tree-panel"; // $NON-NLS-1$

	private Tree tree;
	private Panel panel;

	/**
	 * Constructor of TreePanel
	 * 
	 * @param tree
	 * @param panel
	 */
	public TreePanel(Tree tree,Panel panel) {
		this.tree = tree;
		this.panel = panel;
		// The tree is configured and given this panel as its parent before it is added, and it is
		// added ahead of the second panel.
		tree.setDraggingAllowed(false);
		tree.setMovingBetweenParentsAllowed(false);
		tree.setParent(this);
		this.addUIObject(tree);
		this.addUIObject(panel);
		setForceBorder(true);
	}

	public Tree getTree() {
		return tree;
	}

	public Panel getPanel() {
		return panel;
	}

	/**
	 * @see nl.quarara.esp.uiobjects.Panel#getTag()
	 */
	public String getTag() {
		return tag;
	}

}
