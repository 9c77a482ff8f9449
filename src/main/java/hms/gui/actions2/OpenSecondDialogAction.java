/*
 * Handles an action event by asking the shared HMS dialog manager to open its second dialog,
 * whatever the event's source.
 */
package hms.gui.actions2;

import hms.Hms;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OpenSecondDialogAction implements ActionListener {

    final MainFrame frame;

    OpenSecondDialogAction(MainFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        Hms.hmsDialogManager().openSecondDialog();
    }

}
