/*
 * Saves the dialog's window state each time its frame is moved or resized, so a later dialog can
 * restore position and size. Show and hide events do nothing.
 */
package hms.gui.reach;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

class DialogResizeListener implements ComponentListener {

    final CharacteristicsDialog dialog;

    DialogResizeListener(CharacteristicsDialog dialog) {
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

    @Override
    public void componentShown(ComponentEvent e) {

    }

    @Override
    public void componentHidden(ComponentEvent e) {

    }

}
