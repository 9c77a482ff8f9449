package hms.gui.explorer;

import java.awt.Rectangle;
import java.util.TimerTask;

import javax.swing.SwingUtilities;

/**
 * Timer task that scrolls the project tree one row at a time while a node is dragged past its
 * top (scrollDirection 0) or bottom (scrollDirection 1) edge. The scrolling itself runs on the
 * event thread.
 */
class AutoScrollTask extends TimerTask {

    private final ProjectTree tree;

    AutoScrollTask(ProjectTree tree) {
        this.tree = tree;
    }

    @Override
    public void run() {
        SwingUtilities.invokeLater(() -> {
            Rectangle visible = tree.getVisibleRect();
            int rowHeight = Math.max(1, tree.getRowHeight() > 0 ? tree.getRowHeight() : 16);
            if (tree.scrollDirection == 0) {
                visible.y = Math.max(0, visible.y - rowHeight);
            } else {
                visible.y = visible.y + rowHeight;
            }
            tree.scrollRectToVisible(visible);
        });
    }
}
