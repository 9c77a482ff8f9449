package hms.gui;

import hms.model.data.ProjectDataRegistry;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import rma.swing.WindowUtilities;

/**
 * Builds the control specifications manager on the event thread, owned by the given window (unowned when that is
 * neither a frame nor a dialog), and shows it.
 */
class ControlManagerDialogOpener implements Runnable {

    final ResultWindowManager manager;
    final Window owner;

    ControlManagerDialogOpener(ResultWindowManager manager, Window owner) {
        this.manager = manager;
        this.owner = owner;
    }

    @Override
    public void run() {
        if (!manager.hasProject()) {
            return;
        }
        if (manager.controlManagerDialog == null) {
            if (owner instanceof Frame) {
                manager.controlManagerDialog = new hms.gui.base.ControlManagerDialog((Frame) owner, ProjectDataRegistry.getProject());
            } else if (owner instanceof Dialog) {
                manager.controlManagerDialog = new hms.gui.base.ControlManagerDialog((Dialog) owner, ProjectDataRegistry.getProject());
            } else {
                manager.controlManagerDialog = new hms.gui.base.ControlManagerDialog(ProjectDataRegistry.getProject());
            }
        }
        manager.controlManagerDialog.setVisible(true);
        WindowUtilities.toFront(manager.controlManagerDialog);
    }
}
