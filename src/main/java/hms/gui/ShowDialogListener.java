/*
 * Routes an action event to showDialog() on the dialog held by the given ComponentDialogBuilder;
 * the event itself is not passed on.
 */
package hms.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ShowDialogListener implements ActionListener {
    final ComponentDialogBuilder owner;

    ShowDialogListener(ComponentDialogBuilder owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        owner.dialog.showDialog();
    }
}
