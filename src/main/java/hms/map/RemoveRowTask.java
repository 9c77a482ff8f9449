/*
 * Removes a layer's row from a BasinDataPanel table, finding it by equals on column 0. If a row is
 * removed and rows remain, the first row becomes selected. A layer with no row leaves the table
 * unchanged apart from a cleared selection. In every case the table is re-enabled at the end,
 * which recomputes button states.
 */
package hms.map;

import hms.gui.table.editor.FlaggedTableModel;
import hms.model.basin.layer.ElementGroup;

class RemoveRowTask implements Runnable {
    final ElementGroup row;
    final BasinDataPanel owner;
    RemoveRowTask(BasinDataPanel o, ElementGroup r) { owner = o; row = r; }
    @Override public void run() {
        owner.table.setEditing(true);
        /* search for the row to remove */
        int remove = -1;
        FlaggedTableModel ftm = (FlaggedTableModel)owner.table.getModel();
        for(int r = 0; r < ftm.getRowCount(); r++) {
            Object rowValue = ftm.getValueAt(r, 0);
            if(row.equals(rowValue)) {
                remove = r;
                break;
            }
        }
        // Remove these selections and redraw
        owner.table.clearSelection();
        if(remove != -1) {
            ftm.removeRow(remove);
            if(ftm.getRowCount() > 0) {
                owner.table.setRowSelectionInterval(0,0);
            }
        }
        // re-enable table updates and redraw
        owner.setTableEnabled(true);
    }
}
