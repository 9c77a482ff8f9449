/*
 * Forwards Create presses to the dialog's onCreate, which submits the element task when a name has
 * been entered.
 */
package hms.map;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class NewElementCreateListener implements ActionListener {
    final NewElementDialogInit dialog;
    NewElementCreateListener(NewElementDialogInit dialog) {
        this.dialog = dialog;
    }
    public void actionPerformed(ActionEvent event) {
        dialog.dialog.onCreate(event);
    }
}
