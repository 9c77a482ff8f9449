/*
 * Draws tree rows, using one shared CheckNodePanel for nodes whose user object is CheckNodeData
 * and a plain DefaultTreeCellRenderer for all others. The panel's label and box are reset on each
 * call before being filled from the node's data, so state from an earlier row does not carry over.
 * CheckNodeTreeCellEditor keeps its own instance and reads the panel back through getPanel.
 */
package hms.gui.dsspath;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

public class CheckNodeTreeRenderer implements TreeCellRenderer
{
    private CheckNodePanel panel = new CheckNodePanel();
    private DefaultTreeCellRenderer defaultRenderer = new DefaultTreeCellRenderer();

    CheckNodeTreeRenderer()
    {
        // Uses the look and feel's tree font when one is defined, so check box rows match plain
        // rows.
        final Font fontValue = UIManager.getFont("Tree.font");
        if (fontValue != null) {
            panel.label.setFont(fontValue);
        }
    }

    public Component getTreeCellRendererComponent(final JTree tree,
                                                  final Object value,
                                                  final boolean selected,
                                                  final boolean expanded,
                                                  final boolean leaf,
                                                  final int row,
                                                  final boolean hasFocus)
    {
        CheckNodeData data = null;
        if (value instanceof DefaultMutableTreeNode) {
            final DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
            final Object obj = node.getUserObject();
            if (obj instanceof CheckNodeData) {
                data = (CheckNodeData) obj;
            }
        }
        // Text from the tree's own conversion; it is replaced by the data's name when the node has
        // CheckNodeData.
        final String stringValue = tree.convertValueToText(value, selected, expanded, leaf, row, false);
        panel.label.setText(stringValue);
        panel.checkBox.setSelected(false);
        panel.setEnabled(tree.isEnabled());
        // Nodes without CheckNodeData get the standard label, with no check box.
        if (data == null) {
            return defaultRenderer.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        } else {
            panel.label.setText(data.getName());
            panel.checkBox.setSelected(data.isSelected());
        }
        return panel;
    }

    /**
     * Returns the same panel on every call; it reflects whichever node was drawn last.
     */
    public CheckNodePanel getPanel()
    {
        return panel;
    }
}
