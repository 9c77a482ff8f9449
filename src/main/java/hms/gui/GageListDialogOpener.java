package hms.gui;

import hms.model.data.ProjectDataRegistry;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import rma.swing.WindowUtilities;

/**
 * Builds the time-series data manager on the event thread, owned by the given window (unowned when that is
 * neither a frame nor a dialog), and shows it.
 */
class GageListDialogOpener implements Runnable {

    final ResultWindowManager manager;
    final Window owner;

    GageListDialogOpener(ResultWindowManager manager, Window owner) {
        this.manager = manager;
        this.owner = owner;
    }

    @Override
    public void run() {
        if (!manager.hasProject()) {
            return;
        }
        if (manager.gageListDialog == null) {
            if (owner instanceof Frame) {
                manager.gageListDialog = new hms.gui.base.GageListDialog((Frame) owner, ProjectDataRegistry.getSeriesSource());
            } else if (owner instanceof Dialog) {
                manager.gageListDialog = new hms.gui.base.GageListDialog((Dialog) owner, ProjectDataRegistry.getSeriesSource());
            } else {
                manager.gageListDialog = new hms.gui.base.GageListDialog(ProjectDataRegistry.getSeriesSource());
            }
        }
        manager.gageListDialog.setVisible(true);
        WindowUtilities.toFront(manager.gageListDialog);
    }
}
