package hms.gui.table.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Action listener to browse for the export file.
 */
class BrowseActionListener implements ActionListener {
    final ExportDialog dialog;

    BrowseActionListener(ExportDialog dlg) {
        dialog = dlg;
    }

    public void actionPerformed(ActionEvent e) {
        // This runs on the event thread, so the modal chooser opened by browse() blocks here until
        // it is closed.
        dialog.browse(e);
    }
}
