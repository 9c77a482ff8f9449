/*
 * Shows a tree of check boxes, with each node carrying a CheckNodeData that holds a name and a
 * checked flag. Nodes are created through addNode, which also records them in a flat list, so
 * level lookups see only the root and nodes added that way. The renderer draws the boxes, the cell
 * editor commits a clicked box, and the mouse listener calls toggleNode so the clicked node's flag
 * is copied to its whole subtree. getCheckedNames, getNodesAtLevel and filterChecked read the
 * flags back through describeNode.
 */
package hms.gui.dsspath;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class CheckBoxTree
        extends JTree
{
    /**
     * Same object as this; the mouse listener reaches the tree through it.
     */
    CheckBoxTree self;
    /**
     * Every node known to the tree: the root first, then each addNode result in order. Nodes added
     * to the model by other means are not listed.
     */
    private List<DefaultMutableTreeNode> nodes;

    public CheckBoxTree(DefaultMutableTreeNode root)
    {
        super(new DefaultTreeModel(root));
        self = this;
        this.setCellRenderer(new CheckNodeTreeRenderer());
        this.setCellEditor(new CheckNodeTreeCellEditor(this));
        this.setEditable(true);
        nodes = new ArrayList<>();
        nodes.add(root);

        this.addMouseListener(new CheckBoxTreeMouseListener(this));
    }

    public DefaultMutableTreeNode addNode(final DefaultMutableTreeNode parent,
                                          final String name,
                                          final boolean selected)
    {
        final CheckNodeData data = new CheckNodeData(name, selected);
        final DefaultMutableTreeNode result = new DefaultMutableTreeNode(data);
        parent.add(result);
        nodes.add(result);

        return result;
    }

    /**
     * Casts the user object to CheckNodeData, so every node passed in, including the root when
     * getNodesAtLevel runs, must hold one or a ClassCastException follows.
     */
    private GatePercentPanel describeNode(final DefaultMutableTreeNode aNode)
    {
        final CheckNodeData nodeData = (CheckNodeData) aNode.getUserObject();
        final String name = nodeData.getName();
        final boolean isSelected = nodeData.isSelected();
        final int depth = aNode.getLevel();
        return new GatePercentPanel(name, isSelected, depth);
    }

    /**
     * Only direct children are examined; checked grandchildren are not collected.
     */
    public List<String> getCheckedNames(final DefaultMutableTreeNode aNode)
    {
        final List<String> names = new ArrayList<>();
        final int nChildren = aNode.getChildCount();

        for (int n = 0; n < nChildren; n++) {
            final DefaultMutableTreeNode child = (DefaultMutableTreeNode) aNode.getChildAt(n);
            final GatePercentPanel info = this.describeNode(child);
            if (info.selected) {
                names.add(info.name);
            }
        }

        return names;
    }

    /**
     * Filters the recorded nodes by the depth that describeNode takes from getLevel, where the
     * root is 0 and its children are 1.
     */
    public List<DefaultMutableTreeNode> getNodesAtLevel(final int level)
    {
        return nodes.stream().
                filter(aNode -> describeNode(aNode).level == level).
                collect(Collectors.toList());
    }

    /**
     * Sets every descendant to value but leaves aNode itself unchanged; the child-count test only
     * skips a call that would do nothing.
     */
    private void setCheckedRecursive(final DefaultMutableTreeNode aNode,
                                     final boolean value)
    {
        final int nChildren = aNode.getChildCount();

        for (int n = 0; n < nChildren; n++) {
            final DefaultMutableTreeNode child = (DefaultMutableTreeNode) aNode.getChildAt(n);
            final CheckNodeData childData = (CheckNodeData) child.getUserObject();
            childData.setSelected(value);
            if (child.getChildCount() > 0) {
                setCheckedRecursive(child, value);
            }
        }
    }

    public List<DefaultMutableTreeNode> filterChecked(final List<DefaultMutableTreeNode> useableCombinations)
    {
        return useableCombinations.stream().
                filter(aNode -> describeNode(aNode).selected).
                collect(Collectors.toList());
    }

    /**
     * Reads the node's current flag, so descendants follow whatever value the node holds when this
     * runs, then repaints so the new flags show.
     */
    final void toggleNode(final DefaultMutableTreeNode aNode)
    {
        final CheckNodeData data = (CheckNodeData) aNode.getUserObject();
        this.setCheckedRecursive(aNode, data.isSelected());
        this.repaint();
    }

}
