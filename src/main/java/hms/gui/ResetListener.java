/*
 * Routes an action event to reset() on the dialog held by the given ComponentDialogBuilder; the
 * event itself is not passed on.
 */
package hms.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ResetListener implements ActionListener {
    final ComponentDialogBuilder owner;

    ResetListener(ComponentDialogBuilder owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        owner.dialog.reset();
    }
}
