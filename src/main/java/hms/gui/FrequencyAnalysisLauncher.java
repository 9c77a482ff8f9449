package hms.gui;

import hms.model.data.ProjectDataRegistry;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import rma.swing.WindowUtilities;

/**
 * Builds the frequency analysis manager on the event thread, owned by the given window (unowned when that is
 * neither a frame nor a dialog), and shows it.
 */
class FrequencyAnalysisLauncher implements Runnable {

    final ResultWindowManager manager;
    final Window owner;

    FrequencyAnalysisLauncher(ResultWindowManager manager, Window owner) {
        this.manager = manager;
        this.owner = owner;
    }

    @Override
    public void run() {
        if (!manager.hasProject()) {
            return;
        }
        if (manager.frequencyAnalysisWindow == null) {
            if (owner instanceof Frame) {
                manager.frequencyAnalysisWindow = new hms.gui.base.FrequencyAnalysisDialog((Frame) owner, ProjectDataRegistry.getProject());
            } else if (owner instanceof Dialog) {
                manager.frequencyAnalysisWindow = new hms.gui.base.FrequencyAnalysisDialog((Dialog) owner, ProjectDataRegistry.getProject());
            } else {
                manager.frequencyAnalysisWindow = new hms.gui.base.FrequencyAnalysisDialog(ProjectDataRegistry.getProject());
            }
        }
        manager.frequencyAnalysisWindow.setVisible(true);
        WindowUtilities.toFront(manager.frequencyAnalysisWindow);
    }
}
