package hms.gui.actions2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

/**
 * Show a compute results summary dialog.
 */
class CalibrationSummaryAction implements ActionListener {

    @Override
    public void actionPerformed(ActionEvent e) {
        // Deferred with invokeLater so the summary dialog opens after the current event has been
        // handled.
        SwingUtilities.invokeLater(new ShowComputeDialogTask(this));
    }

} // end CalibrationSummaryAction class
