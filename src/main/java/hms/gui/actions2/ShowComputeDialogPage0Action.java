/*
 * Opens a new compute dialog on page 0 for each action event. The dialog is parented to frame and
 * built from the owner's compute context, which is read when the event fires.
 */
package hms.gui.actions2;

import hms.gui.ComputeDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ShowComputeDialogPage0Action implements ActionListener {

    final MainFrame frame;
    final MainFrame owner;

    ShowComputeDialogPage0Action(MainFrame owner, MainFrame frame) {
        this.owner = owner;
        this.frame = frame;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        new ComputeDialog(frame, owner.computeContext, 0).showDialog();
    }

}
