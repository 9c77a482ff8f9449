/*
 * Closes the export dialog without exporting: the action hides the dialog and then disposes it, so
 * no file is written.
 */
package hms.gui.table.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Action listener to cancel dialog without performing export.
 */
class CancelActionListener implements ActionListener {
    final ExportDialog dialog;

    CancelActionListener(ExportDialog dlg) {
        dialog = dlg;
    }

    public void actionPerformed(ActionEvent e) {
        dialog.setVisible(false);
        dialog.dispose();
    }
}
