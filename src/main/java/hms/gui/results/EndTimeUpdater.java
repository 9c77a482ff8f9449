/*
 * Runnable that the results panel queues on the Swing event thread to show a new end time in the
 * label named end_time.
 */
package hms.gui.results;

import hec.heclib.util.HecTime;

import hms.model.data.DataUtil;

import javax.swing.JPanel;

class EndTimeUpdater implements Runnable {
    final HecTime time;

    final JPanel panel;

    final UncertParamResultsPanel resultsPanel;

    EndTimeUpdater(UncertParamResultsPanel resultsPanel, HecTime newTime,
            JPanel panel) {
        this.resultsPanel = resultsPanel;
        this.time = newTime;
        this.panel = panel;
    }

    @Override
    public void run() {
        // A null or undefined time leaves the label showing its previous value.
        if (time != null && time.isDefined()) {
            resultsPanel.findLabelByName(panel, "end_time") //$NON-NLS-1$
                    .setText(DataUtil.formatTime(time, false));
        }
    }
}
