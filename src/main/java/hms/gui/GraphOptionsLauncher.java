package hms.gui;

import java.awt.Window;

import rma.swing.WindowUtilities;

/**
 * Builds the uncertainty analysis manager on the event thread, owned by the given window, and shows it.
 */
class GraphOptionsLauncher implements Runnable {

    final ResultWindowManager manager;
    final Window owner;

    GraphOptionsLauncher(ResultWindowManager manager, Window owner) {
        this.manager = manager;
        this.owner = owner;
    }

    @Override
    public void run() {
        if (!manager.hasProject()) {
            return;
        }
        if (manager.graphOptionsWindow == null) {
            manager.graphOptionsWindow = new hms.gui.base.GraphOptionsDialog(owner);
        }
        manager.graphOptionsWindow.setVisible(true);
        WindowUtilities.toFront(manager.graphOptionsWindow);
    }
}
