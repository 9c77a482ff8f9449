package hms.gui;

import hms.model.data.ProjectDataRegistry;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import rma.swing.WindowUtilities;

/**
 * Builds the forecast alternative manager on the event thread, owned by the given window (unowned when that is
 * neither a frame nor a dialog), and shows it.
 */
class OptionsViewLauncher implements Runnable {

    final ResultWindowManager manager;
    final Window owner;

    OptionsViewLauncher(ResultWindowManager manager, Window owner) {
        this.manager = manager;
        this.owner = owner;
    }

    @Override
    public void run() {
        if (!manager.hasProject()) {
            return;
        }
        if (manager.forecastManagerWindow == null) {
            if (owner instanceof Frame) {
                manager.forecastManagerWindow = new hms.gui.base.ForecastManagerWindow((Frame) owner, ProjectDataRegistry.getProject());
            } else if (owner instanceof Dialog) {
                manager.forecastManagerWindow = new hms.gui.base.ForecastManagerWindow((Dialog) owner, ProjectDataRegistry.getProject());
            } else {
                manager.forecastManagerWindow = new hms.gui.base.ForecastManagerWindow(ProjectDataRegistry.getProject());
            }
        }
        manager.forecastManagerWindow.setVisible(true);
        WindowUtilities.toFront(manager.forecastManagerWindow);
    }
}
