/*
 * Forwards a copy-button press to ControlManagerDialog.copyControl, which copies the selected
 * control.
 */
package hms.gui.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CopyControlListener implements ActionListener {

    final ControlManagerDialog owner;

    CopyControlListener(ControlManagerDialog owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        owner.copyControl();
    }

}
