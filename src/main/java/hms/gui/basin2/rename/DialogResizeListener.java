/*
 * Saves a rename dialog's window state whenever the dialog is resized or moved, by calling its
 * saveState on each of these component events.
 */
package hms.gui.basin2.rename;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class DialogResizeListener extends ComponentAdapter {

    final RenameElementDialog dialog;

    DialogResizeListener(RenameElementDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void componentResized(ComponentEvent e) {
        dialog.saveState();
    }

    @Override
    public void componentMoved(ComponentEvent e) {
        dialog.saveState();
    }

}
