package hms.gui;

import hms.model.data.ProjectDataRegistry;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import rma.swing.WindowUtilities;

/**
 * Builds the paired data manager on the event thread, owned by the given window (unowned when that is
 * neither a frame nor a dialog), and shows it.
 */
class PairedDataManagerOpener implements Runnable {

    final ResultWindowManager manager;
    final Window owner;

    PairedDataManagerOpener(ResultWindowManager manager, Window owner) {
        this.manager = manager;
        this.owner = owner;
    }

    @Override
    public void run() {
        if (!manager.hasProject()) {
            return;
        }
        if (manager.pairedDataManager == null) {
            if (owner instanceof Frame) {
                manager.pairedDataManager = new hms.gui.base.PairedDataManager((Frame) owner, ProjectDataRegistry.getPairedContainer());
            } else if (owner instanceof Dialog) {
                manager.pairedDataManager = new hms.gui.base.PairedDataManager((Dialog) owner, ProjectDataRegistry.getPairedContainer());
            } else {
                manager.pairedDataManager = new hms.gui.base.PairedDataManager(ProjectDataRegistry.getPairedContainer());
            }
        }
        manager.pairedDataManager.setVisible(true);
        WindowUtilities.toFront(manager.pairedDataManager);
    }
}
