/*
 * Closes the inventory frame as soon as a run starts on the watched basin; close itself defers the
 * work to the event thread.
 */
package hms.gui.inventory;

import hms.model.basin.BasinAdapter;
import hms.model.basin.BasinModel3;

class InventoryBasinListener extends BasinAdapter {
    final InventoryFrame frame;

    InventoryBasinListener(InventoryFrame frame, BasinModel3 basin) {
        super(basin);
        this.frame = frame;
    }

    @Override
    public void onRunStarted() {
        frame.close();
    }
}
