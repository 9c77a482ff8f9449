package hms.gui;

import hms.model.data.ProjectDataRegistry;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import rma.swing.WindowUtilities;

/**
 * Builds the terrain data manager on the event thread, owned by the given window (unowned when that is
 * neither a frame nor a dialog), and shows it.
 */
class GridDataHandlerOpener implements Runnable {

    final ResultWindowManager manager;
    final Window owner;

    GridDataHandlerOpener(ResultWindowManager manager, Window owner) {
        this.manager = manager;
        this.owner = owner;
    }

    @Override
    public void run() {
        if (!manager.hasProject()) {
            return;
        }
        if (manager.terrainManager == null) {
            if (owner instanceof Frame) {
                manager.terrainManager = new hms.gui.base.GridDataHandler((Frame) owner, ProjectDataRegistry.getTaskManager());
            } else if (owner instanceof Dialog) {
                manager.terrainManager = new hms.gui.base.GridDataHandler((Dialog) owner, ProjectDataRegistry.getTaskManager());
            } else {
                manager.terrainManager = new hms.gui.base.GridDataHandler(ProjectDataRegistry.getTaskManager());
            }
        }
        manager.terrainManager.setVisible(true);
        WindowUtilities.toFront(manager.terrainManager);
    }
}
