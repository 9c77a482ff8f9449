package hms.gui.actions2;

import hms.gui.results.BaseResultFrame;
import hms.gui.results.GraphResultFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JInternalFrame;

/**
 * Prints the results of the active internal frame when it is one of the two result frame kinds.
 */
class ShowResultsAction implements ActionListener {

    final MainFrame frame;

    ShowResultsAction(MainFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        final JInternalFrame iFrame;

        iFrame = frame.desktopManager.getActiveFrame();

        // With no active frame there is nothing to print.
        if (iFrame == null) {
            return;
        }

        // Any other kind of frame is passed over without printing.
        if (iFrame instanceof BaseResultFrame) {
            ((BaseResultFrame) iFrame).printResults();
        } else if (iFrame instanceof GraphResultFrame) {
            ((GraphResultFrame) iFrame).printResults();
        }
    }
}
