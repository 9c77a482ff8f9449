package hms.gui.explorer;

import hms.model.Project;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Tree Model for the explorer tree.
 */
class ExplorerTreeModel extends DefaultTreeModel
{
    /**
     * The project
     */
    Project project;

    /**
     * Create a treemodel with inputs.
     *
     * @param node The root node
     * @param model The project
     */
    ExplorerTreeModel(TreeNode node, Project model)
    {
        super(node);
        project = model;
    }

    /**
     * The entry in the node has been modified.
     *
     * @param path     path to the modified node.
     * @param newValue The new user object of the node.
     */
    public void valueForPathChanged(final TreePath path, Object newValue)
    {
        // The last path component must be an ExplorerNode. The renderer casts user objects to
        // NodeData, so any other newValue fails when the row is next painted.
        ExplorerNode node = (ExplorerNode) path.getLastPathComponent();
        node.setUserObject(newValue);

        // Notifies listeners so the row is re-rendered and resized.
        nodeChanged(node);
    }
}
