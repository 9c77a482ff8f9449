/*
 * Forwards a rename-button press to ControlManagerDialog.renameControl, which opens the properties
 * dialog for the selected control.
 */
package hms.gui.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RenameControlListener implements ActionListener {

    final ControlManagerDialog owner;

    RenameControlListener(ControlManagerDialog owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        owner.renameControl();
    }

}
