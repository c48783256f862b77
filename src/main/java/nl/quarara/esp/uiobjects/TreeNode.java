/*
 * Represents one node of a tree UI, holding the owning Tree, a parent (another node, the Tree, or
 * null), an optional label and an optional wrapped UIObject that is also added as a child. Each
 * constructor registers a drag-and-drop receive listener that either reorders a dragged node
 * beside a leaf target or moves it under a target that has children, then marks the tree modified.
 * Expanded and selected state live in "true"/"false" attributes, which updateField changes from
 * request parameters keyed by this node's id before passing the map to the superclass.
 */
package nl.quarara.esp.uiobjects;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import nl.quarara.esp.event.DragAndDropEventListener;
import nl.quarara.esp.util.DragAndDropBean;

public class TreeNode
	extends
		UIObject {
	private static final long serialVersionUID = -1981519961027153329L;
	protected static final String tag = "tree-node"; //$NON-NLS-1$
	public static final String ATTRIBUTE_ICON = "icon";
	public static final String ATTRIBUTE_EXPANDED = "expanded";
	public static final String ATTRIBUTE_SELECTED = "selected";
	private UIObject uiObject;
	/**
	 * Typed as UIObject because the drop handler can set it to the Tree itself when a node lands
	 * at top level; insertBefore treats null as meaning the node's siblings live directly in tree.
	 */
	private UIObject parent;
	private Tree tree;
	private String label;

	/**
	 * Constructor for instance of {@link TreeNode}.
	 * 
	 * @param newTable Tree
	 * @param newParent TreeNode
	 */
	public TreeNode(
					Tree newTable,
					TreeNode newParent
	) {
		this.tree = newTable;
		this.parent = newParent;

		// Every constructor does this so any node can act as a drop target.
		this.addOnReceiveListener(getDragDropListener());
	}

	/**
	 * Constructor of a tree node with label
	 * 
	 * @param newTable
	 * @param newParent
	 * @param label
	 */
	public TreeNode(
					Tree newTable,
					TreeNode newParent,
					String label
	) {
		this.tree = newTable;
		this.parent = newParent;
		this.label = label;
		this.addOnReceiveListener(getDragDropListener());

	}

	/**
	 * Constructor for instance of {@link TreeNode}.
	 * 
	 * @param newTable Tree
	 * @param newParent TreeNode
	 * @param newobject UIObject
	 */
	public TreeNode(
					Tree newTable,
					TreeNode newParent,
					UIObject newobject
	) {
		this.tree = newTable;
		this.parent = newParent;
		this.addOnReceiveListener(getDragDropListener());

		setUIObject(newobject);
	}

	/**
	 * Constructor for instance of {@link TreeNode}.
	 * 
	 * @param newTable Tree
	 * @param newParent TreeNode
	 * @param label String
	 * @param newobject UIObject
	 */
	public TreeNode(
					Tree newTable,
					TreeNode newParent,
					String label,
					UIObject newobject
	) {
		this.tree = newTable;
		this.parent = newParent;
		this.label = label;
		this.addOnReceiveListener(getDragDropListener());

		setUIObject(newobject);
	}

	/**
	 * @see nl.quarara.esp.uiobjects.UIObjectContainer#getTag()
	 */
	public String getTag() {
		return tag;
	}

	public UIObject getUIObject() {
		return uiObject;
	}

	/**
	 * The object is both remembered in the field and added as a child of this node.
	 */
	public void setUIObject(UIObject uiObject) {
		this.uiObject = uiObject;
		this.addUIObject(uiObject);
	}

	public void setContextMenu(ContextMenu contextMenu) {
		setUIObject(contextMenu,true,false);
	}
	
	protected DragAndDropEventListener getDragDropListener() {

		DragAndDropEventListener dragDropListener = new DragAndDropEventListener() {

			/**
			 * Class version for serialization.
			 */
			private static final long serialVersionUID = 1L;

			/**
			 * Method to handle a DragAndDrop event
			 * 
			 * @param bean bean
			 * @param event event
			 * @throws Exception exception
			 */
			public void event(
							  DragAndDropBean bean,
							  String event
			) throws Exception {
				// A target without child nodes is treated as a position among siblings; a target
				// with children receives the dragged node as its child.
				boolean targetIsLeaf = !((TreeNode) bean.targetObject).hasTreeNodes();
				if (targetIsLeaf) {
					// A top-level target has no parent, so the Tree itself becomes the container
					// to insert into.
					UIObject newParent = ((TreeNode) bean.targetObject).getParent() == null ? tree : ((TreeNode) bean.targetObject).getParent();
					UIObject oldParent = bean.sourceObject;
					TreeNode draggedNode = (TreeNode) bean.draggedObject;
					// Same container means a pure reorder, so no removal or parent update is
					// needed.
					if (newParent.equals(oldParent)) {
						newParent.insertBefore(draggedNode, bean.targetObject, false);
					} else {
						// The node is detached from its old container before insertion, and its
						// parent pointer is updated afterwards so it matches where it now sits.
						oldParent.removeUIObject(draggedNode, false);
						newParent.insertBefore(draggedNode, bean.targetObject, false);
						draggedNode.setParent(newParent);
					}
				} else {
					TreeNode node = (TreeNode) bean.targetObject;
					bean.sourceObject.removeUIObject(bean.draggedObject, false);
					// setParent returns the node itself, so this re-parents it and adds it in one
					// step.
					node.add(((TreeNode) bean.draggedObject).setParent(node));
				}
				tree.setModified();
			}
		};
		return dragDropListener;
	}	

	public void add(
					TreeNode newParent,
					TreeNode newNode,
					UIObject newObject
	) {
		newNode.setParent(newParent);
		newNode.setUIObject(newObject);
		this.addUIObject(newNode);
	}

	public void add(
					TreeNode newNode,
					UIObject newObject
	) {
		newNode.setUIObject(newObject);
		this.addUIObject(newNode);
	}

	public void add(
					TreeNode newNode
	) {
		this.addUIObject(newNode);
	}
	
	public void insertBefore(TreeNode newNode, TreeNode beforeNode) {
		// Siblings come from the parent's child list, or the tree's when this node has no parent.
		ArrayList list = (parent == null ? tree : parent).getUIObjects();
		if (!list.contains(beforeNode)) {
			return;
		}
		// Removing newNode before the search keeps it from appearing twice and makes the index
		// match the shortened list; for [A,B,C] and insertBefore(C, A), C is removed giving [A,B],
		// A is found at 0, and the result is [C,A,B].
		list.remove(newNode);
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i)==beforeNode) {
				list.add(i,newNode);
				break;
			}
		}
		tree.setModified();
	}

	public UIObject getUIOBject() {
		return uiObject;
	}

	/**
	 * Filters children by the tag string, whereas hasTreeNodes filters by class.
	 */
	public ArrayList getTreeNodes() {
		return getUIObjects("tree-node", false);
	}

	public UIObject getParent(TreeNode newNode) {
		return parent;
	}

	public UIObject getParent() {
		return parent;
	}

	public TreeNode setParent(UIObject object) {
		this.parent = object;
		return this;
	}

	public String getLabel() {
		return label;
	}

	public String getIcon() {
		return getAttribute(ATTRIBUTE_ICON);
	}

	public TreeNode setIcon(String icon) {
		setAttribute(ATTRIBUTE_ICON, icon);
		return this;
	}

	public boolean hasTreeNodes() {

		return getUIObjects(TreeNode.class, false).size() > 0;
	}

	public boolean isExpanded() {
		return getAttributeAsBoolean(ATTRIBUTE_EXPANDED);
	}

	public TreeNode setExpanded(boolean expanded) {
		setAttribute(ATTRIBUTE_EXPANDED, expanded ? "true" : "false");
		return this;
	}
	
	public boolean isSelected() {
		return getAttributeAsBoolean(ATTRIBUTE_SELECTED);
	}

	public TreeNode setSelected(boolean selected) {
		setAttribute(ATTRIBUTE_SELECTED, selected ? "true" : "false");
		return this;
	}
	
	/**
	 * There is no separate collapsed attribute; this writes the inverse into the expanded
	 * attribute.
	 */
	public TreeNode setCollapsed(boolean collapsed) {
		setAttribute(ATTRIBUTE_EXPANDED, collapsed ? "false" : "true");
		return this;
	}

	/**
	 * getTree returns the tree
	 * 
	 * @return Tree
	 */
	public Tree getTree() {
		return tree;
	}

	/**
	 * setTree sets the tree
	 * 
	 * @param tree The tree to set.
	 */
	public void setTree(Tree tree) {
		this.tree = tree;
	}

	/**
	 * updateField
	 * 
	 * @param parameterMap
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	protected void updateField(Map parameterMap) throws Exception {
		Iterator iter = parameterMap.keySet().iterator();
		String parameterName;
		String parameterValue;
		boolean updated = false;
		while (iter.hasNext()) {
			parameterName = (String) iter.next();
			// Only the parameter whose name equals this node's id is acted on, and only the first
			// value of its String[] is read.
			if (parameterName.equals(getId())) {
				parameterValue = ((String[]) parameterMap.get(parameterName))[0];
				if ("close".equals(parameterValue)) { //$NON-NLS-1$
					setExpanded(false);
					updated = true;
				} else if ("open".equals(parameterValue)) { //$NON-NLS-1$
					setExpanded(true);
					updated = true;
				} else if ("select".equals(parameterValue)) {
					// Clearing every node's selection first leaves this node as the only selected
					// one among the nodes getTreeNodes(true) returns.
					ArrayList nodes = tree.getTreeNodes(true);
					for (int i = 0; i < nodes.size(); i++) {
						((TreeNode)nodes.get(i)).setSelected(false);
					}
					setSelected(true);
					updated = true;
				}
			}
		}
		// Modification is flagged only when one of the three recognised values was handled.
		if (updated) {
			Tree table = getTree();
			if (table != null) {
				table.setModified();
				if (table.getParent() != null) {
					table.getParent().setModified();
				}
			}
		}
		// The superclass always gets the full map, whether or not this node changed.
		super.updateField(parameterMap);
	}

}
