/*
 * Forwards a button press to the rename dialog's rename handler, reaching the dialog through the
 * builder that attached it.
 */
package hms.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RenameActionListener implements ActionListener {

    final RenameZoneDialogBuilder builder;

    RenameActionListener(RenameZoneDialogBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        builder.dialog.renameZone(e);
    }
}
