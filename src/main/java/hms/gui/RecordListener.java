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
        if (manager.barViewElementResultViewer == null) {
            manager.barViewElementResultViewer = new hms.gui.base.ElementResultViewer(owner);
        }
        manager.barViewElementResultViewer.setVisible(true);
        WindowUtilities.toFront(manager.barViewElementResultViewer);
    }
}
