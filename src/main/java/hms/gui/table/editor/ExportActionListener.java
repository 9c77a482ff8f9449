package hms.gui.table.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Action listener to invoke export and close the dialog.
 */
class ExportActionListener implements ActionListener {
    final ExportDialog dialog;

    ExportActionListener(ExportDialog dlg) {
        dialog = dlg;
    }

    public void actionPerformed(ActionEvent e) {
        // The dialog closes after export() returns, even when export() returned early after an
        // error or a declined overwrite.
        dialog.export();
        dialog.setVisible(false);
        dialog.dispose();
    }
}
