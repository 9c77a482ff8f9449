package hms.gui.explorer;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Icon Tree cell editor.
 */
class IconTreeCellEditor extends DefaultTreeCellEditor
{
    /**
     * Icon tree cell renderer
     */
    protected IconTreeCellRenderer renderer;

    /**
     * Create editor with inputs.
     *
     * @param tree a tree instance
     * @param rend  a rend instance
     */
    IconTreeCellEditor(JTree tree, DefaultTreeCellRenderer rend)
    {
        super(tree, rend);
        // The renderer must be an IconTreeCellRenderer. Any other renderer throws
        // ClassCastException here.
        renderer = (IconTreeCellRenderer) rend;
    }

    /**
     * Compute the offset and use the renderer's icon as the editing icon.
     *
     * @param tree a tree instance
     * @param value a value instance
     * @param isSelected a is selected flag
     * @param expanded an expanded flag
     * @param leaf a leaf flag
     * @param row a row instance
     * @see DefaultTreeCellEditor
     */
    protected void determineOffset(javax.swing.JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row)
    {
        // Super sets the offset and a default editing icon first. The type-specific icon below
        // replaces that icon.
        super.determineOffset(tree, value, isSelected, expanded, leaf, row);

        Component component = renderer.getTreeCellRendererComponent(tree, value, isSelected, expanded, leaf, row, true);

        // A non-label component leaves the icon chosen by super in place.
        if (component instanceof JLabel)
        {
            editingIcon = ((JLabel) component).getIcon();
        }
    }

}
