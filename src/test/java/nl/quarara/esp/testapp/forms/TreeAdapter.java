/*
 * Builds a tree with two top-level nodes, fruit and vegetables, with apple and pear under fruit
 * and leek under vegetables, plus a result label. Only pear gets a drag-and-drop listener. The
 * listener writes the dragged node's label, the event type and the target's label into result, so
 * result changes only when pear is dropped.
 */
package nl.quarara.esp.testapp.forms;

import nl.quarara.esp.adapter.Adapter;
import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.esp.event.DragAndDropEventListener;
import nl.quarara.esp.uiobjects.Label;
import nl.quarara.esp.uiobjects.Tree;
import nl.quarara.esp.uiobjects.TreeNode;
import nl.quarara.esp.util.DragAndDropBean;

/** A tree of fruit and vegetables; a node dropped somewhere says where on the label below the tree. */
public class TreeAdapter extends Adapter {

    private static final long serialVersionUID = 1L;

    Label result = new Label("-");

    public TreeAdapter(DataObject dataObject) {
        super(dataObject);
    }

    public DataObject main(DataObject dataObject) throws Exception {
        clearScreen(true, false);
        Tree tree = new Tree("food");
        TreeNode fruit = node(tree, null, "fruit"), vegetables = node(tree, null, "vegetables");
        node(tree, fruit, "apple");
        node(tree, vegetables, "leek");
        // The listener is an anonymous class with its own serialVersionUID, so it can be
        // serialized along with the node.
        node(tree, fruit, "pear").addOnDragDropListener(new DragAndDropEventListener() {
            private static final long serialVersionUID = 1L;

            public void event(DragAndDropBean bean, String type) throws Exception {
                // Both objects are cast to TreeNode; for a drop of pear on vegetables this gives
                // "pear drop on vegetables".
                result.setLabel(((TreeNode) bean.draggedObject).getLabel() + " " + type + " on "
                        + ((TreeNode) bean.targetObject).getLabel());
            }
        });
        dataObject.addUIObject(tree);
        dataObject.addUIObject(result);
        return dataObject;
    }

    /**
     * A null parent puts the node at the top level of the tree; otherwise the node becomes a child
     * of parent.
     */
    private static TreeNode node(Tree tree, TreeNode parent, String label) {
        TreeNode node = new TreeNode(tree, parent, label);
        if (parent == null) {
            tree.addTreeNode(node);
        } else {
            parent.add(node);
        }
        return node;
    }
}
