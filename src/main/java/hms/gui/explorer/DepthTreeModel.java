package hms.gui.explorer;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Tree model of the explorer's compute tree (runs, trials and analyses).
 */
class DepthTreeModel extends DefaultTreeModel
{
    DepthTreeModel(TreeNode root)
    {
        super(root);
    }

    @Override
    public void valueForPathChanged(final TreePath path, Object newValue)
    {
        // An AnalysisTreeNode keeps its NodeData for a String value and changes only the entry
        // name; any other node stores the value as given.
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
        node.setUserObject(newValue);

        // Notifies listeners so the row is re-rendered and resized.
        nodeChanged(node);
    }
}
