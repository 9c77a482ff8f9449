package hms.gui;

import java.awt.Window;

import rma.swing.WindowUtilities;

/**
 * Builds the optimization trial manager on the event thread, owned by the given window, and shows it.
 */
class ZonePanelDialogOpener implements Runnable {

    final ResultWindowManager manager;
    final Window owner;

    ZonePanelDialogOpener(ResultWindowManager manager, Window owner) {
        this.manager = manager;
        this.owner = owner;
    }

    @Override
    public void run() {
        if (!manager.hasProject()) {
            return;
        }
        if (manager.zonePanel == null) {
            manager.zonePanel = new hms.gui.base.ZonePanelDialog(owner);
        }
        manager.zonePanel.setVisible(true);
        WindowUtilities.toFront(manager.zonePanel);
    }
}
