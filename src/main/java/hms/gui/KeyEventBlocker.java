package hms.gui;

import java.awt.Component;
import java.awt.KeyEventDispatcher;
import java.awt.event.KeyEvent;

import javax.swing.SwingUtilities;

/**
 * A KeyEventDispatcher to watch KEY_TYPED events.
 *
 * A key typed inside the owner's parent releases the glass pane and is consumed;
 * other events are passed on.
 */
class KeyEventBlocker implements KeyEventDispatcher {
    final BusyOverlay owner;

    KeyEventBlocker(BusyOverlay owner) {
        this.owner = owner;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        boolean consumed = false;
        Component focused = keyEvent.getComponent();
        if (focused != null) {
            int id = keyEvent.getID();
            // Only KEY_TYPED events from components inside the owner's parent release the pane.
            // Press and release events, and keys typed in other windows, pass through.
            if (id == KeyEvent.KEY_TYPED && SwingUtilities.isDescendingFrom(focused, owner.getParent())) {
                owner.beep3();
                consumed = true;
                keyEvent.consume();
            }
        }
        // Returning true stops further dispatch of this event. False lets normal processing go on.
        return consumed;
    }
}
