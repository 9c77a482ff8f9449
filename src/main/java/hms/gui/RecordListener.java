package hms.gui;

import java.awt.Window;

import rma.swing.WindowUtilities;

/**
 * Builds the depth-area analysis manager on the event thread, owned by the given window, and shows it.
 */
class RecordListener implements Runnable {

    final ResultWindowManager manager;
    final Window owner;

    RecordListener(ResultWindowManager manager, Window owner) {
        this.manager = manager;
        this.owner = owner;
    }

    @Override
    public void run() {
        if (!manager.hasProject()) {
            return;
        }
        if (manager.elementResultViewer == null) {
            manager.elementResultViewer = new hms.gui.base.ElementResultViewer(owner);
        }
        manager.elementResultViewer.setVisible(true);
        WindowUtilities.toFront(manager.elementResultViewer);
    }
}
