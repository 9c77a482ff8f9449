/*
 * Forwards a new-button press to ControlManagerDialog.newControl, which opens the dialog for
 * creating a control.
 */
package hms.gui.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class NewControlListener implements ActionListener {

    final ControlManagerDialog owner;

    NewControlListener(ControlManagerDialog owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        owner.newControl();
    }

}
