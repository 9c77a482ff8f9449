package hms.map;

import hms.gui.table.editor.FlaggedTableModel;
import hms.model.basin.layer.ElementGroup;

/**
 * Selects a row of the map layers form and scrolls it into view: the row holding the given layer,
 * or the given row when the layer is not listed.
 */
class SelectRowTask implements Runnable {
    final BasinDataPanel owner;
    final ElementGroup selection;
    final int row;

    SelectRowTask(BasinDataPanel o, ElementGroup selection, int row) {
        owner = o;
        this.selection = selection;
        this.row = row;
    }

    @Override public void run() {
        FlaggedTableModel ftm = (FlaggedTableModel) owner.table.getModel();
        int found = row;
        for (int r = 0; r < ftm.getRowCount(); r++) {
            if (ftm.getValueAt(r, 0).equals(selection)) {
                found = r;
                break;
            }
        }
        if (found < 0 || found >= ftm.getRowCount()) return;
        owner.table.getSelectionModel().setSelectionInterval(found, found);
        owner.table.scrollRectToVisible(owner.table.getCellRect(found, 0, true));
    }
}
