package hms.gui;

import hms.gui.forecast.ZoneConfigDialog;
import hms.model.basin.BasinModel3;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import rma.swing.WindowUtilities;

/**
 * Builds the zone configuration manager of a basin model on the event thread, owned by the given
 * window (unowned when that is neither a frame nor a dialog), and shows it.
 */
class ShowMainPanelTask implements Runnable {

    final ResultWindowManager manager;
    final BasinModel3 basin;
    final Window owner;

    ShowMainPanelTask(ResultWindowManager manager, BasinModel3 basin, Window owner) {
        this.manager = manager;
        this.basin = basin;
        this.owner = owner;
    }

    @Override
    public void run() {
        if (!manager.hasProject() || basin == null) {
            return;
        }
        if (manager.zoneConfigDialog == null) {
            if (owner instanceof Frame) {
                manager.zoneConfigDialog = new ZoneConfigDialog((Frame) owner, basin);
            } else if (owner instanceof Dialog) {
                manager.zoneConfigDialog = new ZoneConfigDialog((Dialog) owner, basin);
            } else {
                manager.zoneConfigDialog = new ZoneConfigDialog(basin);
            }
        }
        manager.zoneConfigDialog.setVisible(true);
        WindowUtilities.toFront(manager.zoneConfigDialog);
    }
}
