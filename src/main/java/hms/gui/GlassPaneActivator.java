/*
 * Runnable that puts the owner's glass pane into a busy state: it stores the pane's current cursor
 * on the owner, sets a wait cursor, shows the pane and attaches the owner's mouse and key
 * blockers.
 */
package hms.gui;

import java.awt.Component;
import java.awt.Cursor;

import javax.swing.FocusManager;

/**
 * Injects mouse and key blockers and displays the glassPane for the frame.
 */
class GlassPaneActivator implements Runnable {
    final BusyOverlay owner;

    GlassPaneActivator(BusyOverlay owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Component glassPane = owner.getGlassPane();
        owner.savedCursor = glassPane.getCursor();
        glassPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        glassPane.setVisible(true);
        glassPane.addMouseListener(owner.mouseBlocker);
        FocusManager.getCurrentManager().addKeyEventDispatcher(owner.keyBlocker);
    }
}
