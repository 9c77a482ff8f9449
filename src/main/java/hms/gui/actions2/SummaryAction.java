package hms.gui.actions2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

/**
 * Show a compute results summary dialog.
 */
class SummaryAction implements ActionListener {

    @Override
    public void actionPerformed(ActionEvent e) {
       // Queued on the event dispatch thread with invokeLater rather than run inside this event.
       SwingUtilities.invokeLater(new ShowComputeDialogTask2(this));
    }

} // end SummaryAction class
