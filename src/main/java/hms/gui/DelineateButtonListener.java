/*
 * Forwards a click on the delineate button to the dialog's delineate method, which reads the
 * chosen options and posts the delineation tasks.
 */
package hms.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DelineateButtonListener implements ActionListener {
    final DelineateDialogBuilder builder;

    DelineateButtonListener(DelineateDialogBuilder builder) {
        this.builder = builder;
    }

    public void actionPerformed(ActionEvent event) {
        builder.dialog.delineate();
    }
}
