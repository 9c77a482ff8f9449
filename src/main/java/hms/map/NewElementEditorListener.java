/*
 * Forwards editor-button presses to the dialog's onOpenEditor, which opens a description editor
 * bound to the dialog's description field.
 */
package hms.map;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class NewElementEditorListener implements ActionListener {
    final NewElementDialogInit dialog;
    NewElementEditorListener(NewElementDialogInit dialog) {
        this.dialog = dialog;
    }
    public void actionPerformed(ActionEvent event) {
        dialog.dialog.onOpenEditor(event);
    }
}
