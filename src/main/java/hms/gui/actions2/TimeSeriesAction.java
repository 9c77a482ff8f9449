package hms.gui.actions2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

/**
 * Used to show the dialog for viewing time series data.
 */
class TimeSeriesAction implements ActionListener {

    /**
     * Schedules the data display on the event dispatch thread.
     */
    public void actionPerformed(ActionEvent e) {
        // The task reads the compute and the selection when it runs, not when this action fires.
        SwingUtilities.invokeLater(new ShowDataDisplayTask(this));
    }
}
