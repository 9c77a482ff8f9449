package hms.gui;

import hms.model.data.ProjectDataRegistry;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import rma.swing.WindowUtilities;

/**
 * Builds the basin model manager on the event thread, owned by the given window (unowned when that is
 * neither a frame nor a dialog), and shows it.
 */
class GridDataControllerOpener implements Runnable {

    final ResultWindowManager manager;
    final Window owner;

    GridDataControllerOpener(ResultWindowManager manager, Window owner) {
        this.manager = manager;
        this.owner = owner;
    }

    @Override
    public void run() {
        if (!manager.hasProject()) {
            return;
        }
        if (manager.basinManager == null) {
            if (owner instanceof Frame) {
                manager.basinManager = new hms.gui.base.GridDataController((Frame) owner, ProjectDataRegistry.getProject());
            } else if (owner instanceof Dialog) {
                manager.basinManager = new hms.gui.base.GridDataController((Dialog) owner, ProjectDataRegistry.getProject());
            } else {
                manager.basinManager = new hms.gui.base.GridDataController(ProjectDataRegistry.getProject());
            }
        }
        manager.basinManager.setVisible(true);
        WindowUtilities.toFront(manager.basinManager);
    }
}
