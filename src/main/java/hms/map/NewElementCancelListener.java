/*
 * Forwards Cancel presses to the dialog's onCancel, reached through the initializer's dialog
 * field; onCancel hides and disposes the dialog.
 */
package hms.map;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class NewElementCancelListener implements ActionListener {
    final NewElementDialogInit dialog;
    NewElementCancelListener(NewElementDialogInit dialog) {
        this.dialog = dialog;
    }
    public void actionPerformed(ActionEvent event) {
        dialog.dialog.onCancel(event);
    }
}
