package hms.gui;

import hms.model.basin.BasinModel3;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import rma.swing.WindowUtilities;

/**
 * Builds the forecast zone summary of a basin model on the event thread, owned by the given
 * window (unowned when that is neither a frame nor a dialog), and shows it.
 */
class ShowSummaryTask implements Runnable {

    final ResultWindowManager manager;
    final BasinModel3 basin;
    final Window owner;

    ShowSummaryTask(ResultWindowManager manager, BasinModel3 basin, Window owner) {
        this.manager = manager;
        this.basin = basin;
        this.owner = owner;
    }

    @Override
    public void run() {
        if (!manager.hasProject() || basin == null) {
            return;
        }
        if (manager.summaryWindow == null) {
            if (owner instanceof Frame) {
                manager.summaryWindow = new hms.gui.forecast.ForecastSummaryWindow((Frame) owner, basin);
            } else if (owner instanceof Dialog) {
                manager.summaryWindow = new hms.gui.forecast.ForecastSummaryWindow((Dialog) owner, basin);
            } else {
                manager.summaryWindow = new hms.gui.forecast.ForecastSummaryWindow(basin);
            }
        }
        manager.summaryWindow.setVisible(true);
        WindowUtilities.toFront(manager.summaryWindow);
    }
}
