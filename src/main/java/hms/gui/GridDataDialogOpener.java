package hms.gui;

import hms.model.data.ProjectDataRegistry;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import rma.swing.WindowUtilities;

/**
 * Builds the grid data manager on the event thread, owned by the given window (unowned when that is
 * neither a frame nor a dialog), and shows it.
 */
class GridDataDialogOpener implements Runnable {

    final ResultWindowManager manager;
    final Window owner;

    GridDataDialogOpener(ResultWindowManager manager, Window owner) {
        this.manager = manager;
        this.owner = owner;
    }

    @Override
    public void run() {
        if (!manager.hasProject()) {
            return;
        }
        if (manager.gridDataDialog == null) {
            if (owner instanceof Frame) {
                manager.gridDataDialog = new hms.gui.base.GridDataDialog((Frame) owner, ProjectDataRegistry.getGridCollection());
            } else if (owner instanceof Dialog) {
                manager.gridDataDialog = new hms.gui.base.GridDataDialog((Dialog) owner, ProjectDataRegistry.getGridCollection());
            } else {
                manager.gridDataDialog = new hms.gui.base.GridDataDialog(ProjectDataRegistry.getGridCollection());
            }
        }
        manager.gridDataDialog.setVisible(true);
        WindowUtilities.toFront(manager.gridDataDialog);
    }
}
