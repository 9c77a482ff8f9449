/*
 * Routes the window's closing event to the frame's close, so closing the window detaches listeners
 * and releases the basin model.
 */
package hms.gui.inventory;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class InventoryWindowListener extends WindowAdapter {
    final InventoryFrame frame;

    InventoryWindowListener(InventoryFrame frame) {
        super();
        this.frame = frame;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        frame.close();
    }
}
