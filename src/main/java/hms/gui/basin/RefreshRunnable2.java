package hms.gui.basin;

import hms.gui.table.editor.CachedTableModel;

/**
 * Refills the paired data table from the data, one row per entry; the shown values become the
 * unmodified ones.
 */
class RefreshRunnable2 implements Runnable {
    final PairedDataPanel owner;

    RefreshRunnable2(PairedDataPanel owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.disposed) {
            return;
        }
        Object[][] rows = owner.buildRows();
        owner.table.stopEditing(true);

        // The row count is first matched to the data, then every cell is overwritten.
        int oldRows = owner.table.getRowCount();
        if (oldRows < rows.length) {
            owner.table.appendRows(rows.length - oldRows);
        } else if (oldRows > rows.length) {
            owner.table.removeRows(oldRows - rows.length);
        }

        CachedTableModel model = (CachedTableModel) owner.table.getModel();
        for (int i = 0; i < rows.length; i++) {
            for (int j = 0; j < rows[i].length; j++) {
                model.setValueAt(rows[i][j], i, j);
                model.setCachedValue(rows[i][j], i, j);
            }
        }
    }
}
