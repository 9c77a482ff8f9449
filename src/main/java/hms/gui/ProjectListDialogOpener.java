package hms.gui;

import hms.model.data.ProjectDataRegistry;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import rma.swing.WindowUtilities;

/**
 * Builds the meteorologic model manager on the event thread, owned by the given window (unowned when that is
 * neither a frame nor a dialog), and shows it.
 */
class ProjectListDialogOpener implements Runnable {

    final ResultWindowManager manager;
    final Window owner;

    ProjectListDialogOpener(ResultWindowManager manager, Window owner) {
        this.manager = manager;
        this.owner = owner;
    }

    @Override
    public void run() {
        if (!manager.hasProject()) {
            return;
        }
        if (manager.metManager == null) {
            if (owner instanceof Frame) {
                manager.metManager = new hms.gui.base.ProjectListDialog((Frame) owner, ProjectDataRegistry.getProject());
            } else if (owner instanceof Dialog) {
                manager.metManager = new hms.gui.base.ProjectListDialog((Dialog) owner, ProjectDataRegistry.getProject());
            } else {
                manager.metManager = new hms.gui.base.ProjectListDialog(ProjectDataRegistry.getProject());
            }
        }
        manager.metManager.setVisible(true);
        WindowUtilities.toFront(manager.metManager);
    }
}
