/*
 * Forwards each mouse click on a tree row to CheckBoxTree.toggleNode, which copies that node's
 * checked flag down to its descendants.
 */
package hms.gui.dsspath;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

class CheckBoxTreeMouseListener
        extends MouseAdapter
{
    final CheckBoxTree tree;

    CheckBoxTreeMouseListener(final CheckBoxTree aTree)
    {
        super();
        this.tree = aTree;
    }

    @Override
    public void mouseClicked(MouseEvent e)
    {
        final int x = e.getX();
        final int y = e.getY();
        final TreePath path = tree.self.getPathForLocation(x, y);
        // Clicks outside any row are ignored.
        if (path == null) return;
        final DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();

        tree.toggleNode(node);
    }
}
