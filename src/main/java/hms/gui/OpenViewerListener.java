/*
 * Forwards a button press to the rename dialog's description-viewer handler, reaching the dialog
 * through the builder that attached it.
 */
package hms.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OpenViewerListener implements ActionListener {

    final RenameZoneDialogBuilder builder;

    OpenViewerListener(RenameZoneDialogBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        builder.dialog.openViewer(e);
    }
}
