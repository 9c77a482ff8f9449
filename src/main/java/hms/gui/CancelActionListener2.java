/*
 * Forwards a button press to the rename dialog's cancel handler, reaching the dialog through the
 * builder that attached it.
 */
package hms.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelActionListener2 implements ActionListener {
    final RenameZoneDialogBuilder builder;

    CancelActionListener2(RenameZoneDialogBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        builder.dialog.cancel(e);
    }
}
