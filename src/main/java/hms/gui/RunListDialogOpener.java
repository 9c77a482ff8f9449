package hms.gui;

import hms.model.data.ProjectDataRegistry;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import rma.swing.WindowUtilities;

/**
 * Builds the simulation run manager on the event thread, owned by the given window (unowned when that is
 * neither a frame nor a dialog), and shows it.
 */
class RunListDialogOpener implements Runnable {

    final ResultWindowManager manager;
    final Window owner;

    RunListDialogOpener(ResultWindowManager manager, Window owner) {
        this.manager = manager;
        this.owner = owner;
    }

    @Override
    public void run() {
        if (!manager.hasProject()) {
            return;
        }
        if (manager.runListDialog == null) {
            if (owner instanceof Frame) {
                manager.runListDialog = new hms.gui.base.RunListDialog((Frame) owner, ProjectDataRegistry.getProject());
            } else if (owner instanceof Dialog) {
                manager.runListDialog = new hms.gui.base.RunListDialog((Dialog) owner, ProjectDataRegistry.getProject());
            } else {
                manager.runListDialog = new hms.gui.base.RunListDialog(ProjectDataRegistry.getProject());
            }
        }
        manager.runListDialog.setVisible(true);
        WindowUtilities.toFront(manager.runListDialog);
    }
}
