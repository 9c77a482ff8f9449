/*
 * Runnable that the results panel queues on the Swing event thread to set the text of the label
 * named met_model in the given panel.
 */
package hms.gui.results;

import javax.swing.JPanel;

class MetModelUpdater implements Runnable {
    final JPanel panel;

    final String text;

    final UncertParamResultsPanel resultsPanel;

    MetModelUpdater(UncertParamResultsPanel resultsPanel, JPanel panel,
            String newName) {
        this.resultsPanel = resultsPanel;
        this.panel = panel;
        this.text = newName;
    }

    @Override
    public void run() {
        resultsPanel.findLabelByName(panel, "met_model").setText(text); //$NON-NLS-1$
    }
}
