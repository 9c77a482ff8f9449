package hms.gui.explorer;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Cell editor of the compute tree: edits a node's name in place, with the renderer's icon beside
 * the text field.
 */
class TreeNodeEditor extends DefaultTreeCellEditor
{
    TreeNodeEditor(JTree tree, DefaultTreeCellRenderer renderer)
    {
        super(tree, renderer);
    }

    /**
     * Ends the edit in progress without keeping the typed text.
     */
    public void cancel()
    {
        cancelCellEditing();
    }
}
