/*
 * Lets a CheckBoxTree node's box be clicked by serving the renderer's panel as the editor.
 * isCellEditable admits only mouse events over a node holding CheckNodeData, and
 * getTreeCellEditorComponent draws that node and hooks its box. Ticking or unticking the box stops
 * editing at once, after which getCellEditorValue turns the panel's label and box state into a new
 * CheckNodeData for the tree to store.
 */
package hms.gui.dsspath;

import java.awt.Component;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreePath;

public class CheckNodeTreeCellEditor
        extends AbstractCellEditor
        implements TreeCellEditor
{
    /**
     * This renderer is separate from the tree's, so its panel belongs to this editor alone and
     * still holds the edited node's state when getCellEditorValue reads it.
     */
    private CheckNodeTreeRenderer renderer = new CheckNodeTreeRenderer();
    private JTree tree;
    /**
     * Any tick or untick ends the edit, so one click both changes the flag and commits it.
     */
    private final ItemListener itemListener = event -> stopCellEditing();

    CheckNodeTreeCellEditor(final JTree t)
    {
        tree = t;
    }

    public boolean isCellEditable(EventObject event )
    {
        // Keyboard and programmatic edit requests are refused.
        if( !(event instanceof MouseEvent) )
        {
            return false;
        }
        final MouseEvent e = (MouseEvent) event;
        final TreePath path = tree.getPathForLocation( e.getX(), e.getY() );
        if( path == null )
        {
            return false;
        }
        final Object node = path.getLastPathComponent();
        if( !(node instanceof DefaultMutableTreeNode) )
        {
            return false;
        }
        final DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) node;
        final Object obj = treeNode.getUserObject();
        return ((obj instanceof CheckNodeData));
    }

    public Component getTreeCellEditorComponent(final JTree tree,
                                                final Object value,
                                                final boolean selected,
                                                final boolean expanded,
                                                final boolean leaf,
                                                final int row )
    {
        // Drawn as selected and focused; the result is the panel for CheckNodeData nodes and the
        // default renderer's label otherwise.
        final Component editor = renderer.getTreeCellRendererComponent( tree, value, true, expanded, leaf, row, true );

        if( editor instanceof CheckNodePanel) {
            final CheckNodePanel panel = (CheckNodePanel) editor;
            // Removing before adding keeps exactly one registration, since the same panel comes
            // back on every call.
            panel.checkBox.removeItemListener( itemListener );
            panel.checkBox.addItemListener( itemListener );
        }

        return editor;
    }

    public Object getCellEditorValue() {
        final CheckNodePanel panel = renderer.getPanel();
        final String name = panel.label.getText();
        final boolean selected = panel.checkBox.isSelected();
        return new CheckNodeData( name, selected );
    }
}
