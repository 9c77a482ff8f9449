/*
 * Runnable that the results panel queues on the Swing event thread to set the text of the label
 * named basin_model in the given panel.
 */
package hms.gui.results;

import javax.swing.JPanel;

class BasinModelUpdater implements Runnable {
    final JPanel panel;

    final String text;

    final UncertParamResultsPanel resultsPanel;

    BasinModelUpdater(UncertParamResultsPanel resultsPanel, JPanel panel,
            String newName) {
        this.resultsPanel = resultsPanel;
        this.panel = panel;
        this.text = newName;
    }

    @Override
    public void run() {
        // findLabelByName searches nested panels recursively and returns the first label that has
        // this name.
        resultsPanel.findLabelByName(panel, "basin_model").setText(text); //$NON-NLS-1$
    }
}
