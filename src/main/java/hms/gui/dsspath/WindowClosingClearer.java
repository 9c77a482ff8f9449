/*
 * When the window frame is closed, clears the dialog's table selection so getSelectedPathname
 * returns null, meaning no pathname was chosen.
 */
package hms.gui.dsspath;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowClosingClearer extends WindowAdapter {

    final DssPathDialog dialog;

    WindowClosingClearer(DssPathDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void windowClosing(WindowEvent event) {
        super.windowClosing(event);
        dialog.table.clearSelection();
    }

}
