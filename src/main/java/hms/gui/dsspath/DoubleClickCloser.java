/*
 * Closes the dialog on a double-click; the first click selects the row, so that row stays selected
 * for getSelectedPathname.
 */
package hms.gui.dsspath;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class DoubleClickCloser extends MouseAdapter {

    final DssPathDialog dialog;

    DoubleClickCloser(DssPathDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void mouseClicked(MouseEvent event) {
        if (event.getClickCount() == 2) {
            dialog.dispose();
        }
    }

}
