/*
 * When elements move in the basin's registry, re-sorts the inventory rows into the basin's new
 * order and redraws the whole table; the move indices are not used.
 */
package hms.gui.inventory;

import hms.model.basin.ElementListener;
import hms.model.basin.ElementRegistry;

class InventoryModelListener extends ElementListener {
    final InventoryFrame frame;

    InventoryModelListener(InventoryFrame frame, ElementRegistry source) {
        super(source);
        this.frame = frame;
    }

    @Override
    public void onElementsMoved(int i, int j, int k) {
        InventoryTableModel iModel = (InventoryTableModel) frame.table.getModel();
        iModel.sortRows();
        iModel.fireTableDataChanged();
    }
}
