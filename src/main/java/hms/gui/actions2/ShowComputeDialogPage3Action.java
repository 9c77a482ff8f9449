/*
 * Opens a new compute dialog on page 3 for each action event. The dialog is parented to frame and
 * built from the owner's compute context, which is read when the event fires.
 */
package hms.gui.actions2;

import hms.gui.ComputeDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ShowComputeDialogPage3Action implements ActionListener {

    final MainFrame frame;
    final MainFrame owner;

    ShowComputeDialogPage3Action(MainFrame owner, MainFrame frame) {
        this.owner = owner;
        this.frame = frame;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        new ComputeDialog(frame, owner.computeContext, 3).showDialog();
    }

}
