/*
 * Forwards a click on the new-component dialog's cancel button to that dialog's onCancel, which
 * closes the dialog without creating anything.
 */
package hms.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelButtonListener implements ActionListener {
    final NewComponentDialogBuilder builder;

    CancelButtonListener(NewComponentDialogBuilder builder) {
        this.builder = builder;
    }

    public void actionPerformed(ActionEvent event) {
        builder.dialog.onCancel(event);
    }
}
