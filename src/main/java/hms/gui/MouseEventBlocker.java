/*
 * Mouse listener that calls the owner's beep3 and then consumes each click it receives.
 */
package hms.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class MouseEventBlocker extends MouseAdapter {
    final BusyOverlay owner;
    MouseEventBlocker(BusyOverlay owner)   {
        this.owner = owner;
    }

    @Override
    public void mouseClicked(MouseEvent mouseEvent) {
        owner.beep3();
        mouseEvent.consume();
    }
}
