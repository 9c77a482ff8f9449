package hms.gui;

import hms.gui.base.BasinManagerDialog;
import hms.model.basin.BasinModel3;
import hms.model.data.ProjectDataRegistry;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import rma.swing.WindowUtilities;

/**
 * Builds the break points manager of the current basin model on the event thread, owned by the
 * given window (unowned when that is neither a frame nor a dialog), and shows it. Nothing is built
 * while no basin model is current.
 */
class ProjectWindowOpener implements Runnable {

    final ResultWindowManager manager;
    final Window owner;

    ProjectWindowOpener(ResultWindowManager manager, Window owner) {
        this.manager = manager;
        this.owner = owner;
    }

    @Override
    public void run() {
        if (!manager.hasProject()) {
            return;
        }
        if (manager.breakPointsManager == null) {
            BasinModel3 basin = ProjectDataRegistry.getBasinRecord();
            if (basin == null) {
                return;
            }
            if (owner instanceof Frame) {
                manager.breakPointsManager = new BasinManagerDialog((Frame) owner, basin);
            } else if (owner instanceof Dialog) {
                manager.breakPointsManager = new BasinManagerDialog((Dialog) owner, basin);
            } else {
                manager.breakPointsManager = new BasinManagerDialog(basin);
            }
        }
        manager.breakPointsManager.setVisible(true);
        WindowUtilities.toFront(manager.breakPointsManager);
    }
}
