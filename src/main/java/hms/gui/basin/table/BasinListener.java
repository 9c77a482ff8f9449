/*
 * Rebuilds the table model from scratch when the basin reports an index change, then lets the
 * panel lay out its columns again.
 */
package hms.gui.basin.table;

import hms.model.basin.BasinListenerAdapter3;
import hms.model.basin.BasinModel2;

class BasinListener extends BasinListenerAdapter3 {

    final BasinTableModel3 table;

    final BaseTablePanel owner;

    BasinListener(BaseTablePanel owner, BasinModel2 basin, BasinTableModel3 table) {
        super(basin);
        this.owner = owner;
        this.table = table;
    }

    @Override
    public void onIndexChanged(int index) {
        table.clearItems();
        table.reload();
        // The structure event comes after reload, so the JTable rebuilds its columns for the new
        // rows; sorting follows.
        table.fireTableStructureChanged();
        table.reapplySorter();
        owner.onStructureChanged();
    }
}
