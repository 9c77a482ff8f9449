package hms.gui.explorer;

import hms.NodeData;
import hms.task.RunRenameTask;
import hms.util.EventBus;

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
        // A run's name typed in the tree (its Rename item) renames the run, as the project tree's model renames its components.
        if (newValue instanceof String && node instanceof AnalysisTreeNode && ((AnalysisTreeNode) node).isRun()) {
            EventBus.submitSerial(new RunRenameTask(((NodeData) node.getUserObject()).getElement().getName(), ((String) newValue).trim()));
        }
        node.setUserObject(newValue);

        // Notifies listeners so the row is re-rendered and resized.
        nodeChanged(node);
    }
}
