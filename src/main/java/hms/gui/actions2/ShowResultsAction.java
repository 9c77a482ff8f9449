package hms.gui.actions2;

import hms.gui.Refreshable;
import hms.gui.results.BaseResultFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JInternalFrame;

/**
 * Prints the results of the desktop's selected internal frame when it is a result graph or table.
 */
class ShowResultsAction implements ActionListener {

    final MainFrame frame;

    ShowResultsAction(MainFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        final JInternalFrame iFrame;

        iFrame = frame.desktopManager.getDesktop().getSelectedFrame();

        // With no active frame there is nothing to print.
        if (iFrame == null) {
            return;
        }

        // Any other kind of frame is passed over without printing.
        if (iFrame instanceof BaseResultFrame) {
            ((BaseResultFrame) iFrame).printResults();
        } else if (iFrame instanceof Refreshable) {
            // the desktop's other result graphs and tables print their content
            ((Refreshable) iFrame).printContent();
        }
    }
}
