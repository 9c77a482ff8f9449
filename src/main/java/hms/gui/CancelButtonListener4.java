/*
 * Forwards a press of the cancel button, with its event, to hideDialog on the dialog held by the
 * owning ErosionMethodDialogTask.
 */
package hms.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelButtonListener4 implements ActionListener {

    final ErosionMethodDialogTask owner;

    CancelButtonListener4(final ErosionMethodDialogTask owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        owner.dialog.hideDialog(event);
    }
}
