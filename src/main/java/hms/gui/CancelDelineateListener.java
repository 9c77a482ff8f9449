/*
 * Forwards a click on the cancel button of the delineation options dialog to its cancel method,
 * which hides and disposes that dialog.
 */
package hms.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelDelineateListener implements ActionListener {
    final DelineateDialogBuilder builder;

    CancelDelineateListener(DelineateDialogBuilder builder) {
        this.builder = builder;
    }

    public void actionPerformed(ActionEvent event) {
        builder.dialog.cancel();
    }
}
