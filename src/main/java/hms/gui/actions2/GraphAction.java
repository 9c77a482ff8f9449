package hms.gui.actions2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

/**
 * Show a graph dialog.
 */
class GraphAction implements ActionListener {

    @Override
    public void actionPerformed(ActionEvent e) {
        // Deferred with invokeLater so the results dialog opens after the current event has been
        // handled.
        SwingUtilities.invokeLater(new ShowResultsDialogTask(this));
    }

} // end GraphAction class
