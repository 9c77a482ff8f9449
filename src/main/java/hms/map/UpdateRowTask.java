/*
 * Moves a layer's row in a BasinDataPanel table to the index the layer set now reports for it,
 * found by equals on column 0. It then selects that row and points the column-0 checkbox editor at
 * it. If the layer has no row, only the selection is cleared, and the table is re-enabled either
 * way.
 */
package hms.map;

import hms.gui.dsspath.BasinCheckBoxCellEditor;
import hms.gui.table.editor.FlaggedTableModel;
import hms.model.basin.layer.ElementGroup;

class UpdateRowTask implements Runnable {
    final ElementGroup row;
    final BasinDataPanel owner;
    UpdateRowTask(BasinDataPanel o, ElementGroup e) { owner = o; row = e; }
    @Override public void run() {
        owner.table.setEditing(true);
        int found = -1;
        FlaggedTableModel ftm = (FlaggedTableModel)owner.table.getModel();
        for(int r = 0; r < ftm.getRowCount(); r++) {
            Object rowValue = ftm.getValueAt(r, 0);
            if(row.equals(rowValue)) {
                found = r;
                break;
            }
        }
        // Remove these selections, redraw and refocus the list
        owner.table.clearSelection();
        if(found != -1) {
            int to = owner.records.indexOfLayer(row);
            // Moves just the one row; for a layer that went from row 5 to index 4, this is
            // moveRow(5, 5, 4).
            ftm.moveRow(found, found, to);
            owner.table.getSelectionModel().setSelectionInterval(to, to);
            BasinCheckBoxCellEditor re = (BasinCheckBoxCellEditor)owner.table.getColumnModel().getColumn(0).getCellEditor();
            re.setEditingRow(to);
        }
        owner.setTableEnabled(true);
    }
}
