package nl.quarara.esp.uiobjects;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The tree is a container for nested node
 * objects which can decide themselves to show their descending nodes
 */
public class Tree extends UIObject {

	private static final long serialVersionUID = 6322294848498643685L;
	/**
	 * The tag
	 */
	protected static final String tag = "tree";
	public static final String ATTRIBUTE_MOVING_BETWEEN_PARENTS_ALLOWED = "moving-between-parents-allowed";
	public static final String ATTRIBUTE_DRAGGING_ALLOWED = "dragging-allowed";
	
	private UIObject parent;

	/**
	 * The contructor
	 */
	public Tree() {
		super();
		setMovingBetweenParentsAllowed(true);
		setDraggingAllowed(true);
	}

	/**
	 * Creates a Tree
	 * @param name The unique name for at least this component (unique enough to be used in the HTML)
	 */

	public Tree(String name) {
		super();
		setName(name);
		setMovingBetweenParentsAllowed(true);
		setDraggingAllowed(true);
	}

	/** 
	 * Returns the tag as <code>String</code>.
	 */
	public String getTag() {
		return tag;
	}

	/**
	 * Adds a <code>TreeNode</code> to the tree
	 * @param treeNode A new Node
	 */
	public void addTreeNode(TreeNode treeNode) {
		super.addUIObject(treeNode);
	}
	public void removeTreeNode(TreeNode treeNode) {
		super.removeUIObject(treeNode, false);
	}

	/**
	 * Returns an <code>ArrayList</code> of the <code>TreeNode</code>s in the Tree
	 */

	public ArrayList getTreeNodes() {
		return getUIObjects("tree-node", false);
	}

	public ArrayList getTreeNodes(boolean recursive) {
		return getUIObjects("tree-node", recursive);
	}

	public TreeNode getTreeNode(String label) {
		ArrayList treeNodes = getTreeNodes(true);
		for (Iterator i = treeNodes.iterator(); i.hasNext();) {
			TreeNode node = (TreeNode) i.next();
			if (label.equals(node.getLabel())) {
				return node;
			}
		}
		return null;
	}

	public void setContextMenu(ContextMenu contextMenu) {
		super.setUIObject(contextMenu, true, false);
	}

	public void setCollapseAll() {
		ArrayList treeNodes = getTreeNodes(true);
		for (Iterator i = treeNodes.iterator(); i.hasNext();) {
			TreeNode node = (TreeNode) i.next();
			node.setCollapsed(true);
		}

	}

	public void setExpandAll() {
		ArrayList treeNodes = getTreeNodes(true);
		for (Iterator i = treeNodes.iterator(); i.hasNext();) {
			TreeNode node = (TreeNode) i.next();
			node.setExpanded(true);
		}
	}

	public void clear() {
		removeAllUIObjects();
	}

	/**
	* Gets the (y) height of the component in pixels, or 0 if it is not set. 
	*/
	public int getHeight() {
		String stHeight = getAttribute("height");
		int height = 0;
		if (stHeight == null) {
			return height;
		}
		height = Integer.parseInt(stHeight);
		return height;
	}


	/**
	* Set the (y) height of the component in pixels. The value is not outputted if
	* this method is not invoked. 
	*/
	public void setHeight(int height) {
		setAttribute("height", String.valueOf(height));
	}
	

	/**
	* Set the (y) height of the component in pixels. The value is not outputted if
	* this method is not invoked or if the input of <code>null</code> is given. 
	*/
	public void setHeight(String height) {
		setAttribute("height", height);
	}	
	

	/**
	* Gets the (fixed (x)) width of the component in pixels, or 0 if it is not set. 
	*/
	public int getWidth() {
		String stWidth = getAttribute("width");
		int width = 0;
		if (stWidth == null) {
			return width;
		}
		width = Integer.parseInt(stWidth);
		return width;
	}


	/**
	* Set the (fixed (x)) width of the component in pixels. The value is not outputted if
	* this method is not invoked. 
	*/
	public void setWidth(int width) {
		setAttribute("width", String.valueOf(width));
	}
	
	public void setWidth(String width) {
		setAttribute("width", width);
	}
	
	public String getBackgroundColor() {
		return getAttribute("background-color"); 
	}

	public void setBackgroundColor(String backgroundColor) {
		setAttribute("background-color", backgroundColor);
	}
	
	public boolean isMovingBetweenParentsAllowed() {
		return this.getAttributeAsBoolean(ATTRIBUTE_MOVING_BETWEEN_PARENTS_ALLOWED);
	}

	public Tree setMovingBetweenParentsAllowed(boolean movingBetweenParentsAllowed) {
		setAttribute(ATTRIBUTE_MOVING_BETWEEN_PARENTS_ALLOWED, movingBetweenParentsAllowed ? "true" : "false");
		return this;
	}

	public boolean isDraggingAllowed() {
		return this.getAttributeAsBoolean(ATTRIBUTE_DRAGGING_ALLOWED);
	}

	public Tree setDraggingAllowed(boolean draggingAllowed) {
		setAttribute(ATTRIBUTE_DRAGGING_ALLOWED, draggingAllowed ? "true" : "false");
		return this;
	}

	public UIObject getParent() {
		return this.parent;
	}

	public Tree setParent(UIObject parent) {
		this.parent = parent;
		return this;
	}
}
