/*
 * Posts a SpecificationDialogRunnable, with this action as its parent, to the Swing event queue,
 * so the specification check runs after pending events.
 */
package hms.gui.actions2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

class ShowSpecificationDialogAction implements ActionListener {
    final MainFrame frame;

    ShowSpecificationDialogAction(MainFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        SwingUtilities.invokeLater(new SpecificationDialogRunnable(this));
    }
}
