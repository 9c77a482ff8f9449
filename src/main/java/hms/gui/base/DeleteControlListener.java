/*
 * Forwards a delete-button press to ControlManagerDialog.deleteControl, which deletes the selected
 * control and asks first when settings require it.
 */
package hms.gui.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DeleteControlListener implements ActionListener {

    final ControlManagerDialog owner;

    DeleteControlListener(ControlManagerDialog owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        owner.deleteControl();
    }

}
