package hms.gui.basin;

import hms.gui.table.editor.CachedTableModel;

/**
 * Refills the met gage table from the met's gage data on the event thread, one row per gage; the
 * shown values become the unmodified ones. A disposed panel is left alone.
 */
class RefreshRunnable implements Runnable {
    final MetGagesPanel owner;
    final MetGagesPanel panel;

    RefreshRunnable(MetGagesPanel owner, MetGagesPanel panel) {
        this.owner = owner;
        this.panel = panel;
    }

    @Override
    public void run() {
        if (panel.disposed) {
            return;
        }
        Object[][] rows = panel.buildRows();
        panel.table.stopEditing(true);

        // The row count is first matched to the data, then every cell is overwritten.
        int oldRows = panel.table.getRowCount();
        if (oldRows < rows.length) {
            panel.table.appendRows(rows.length - oldRows);
        } else if (oldRows > rows.length) {
            panel.table.removeRows(oldRows - rows.length);
        }

        CachedTableModel model = (CachedTableModel) panel.table.getModel();
        int columns = model.getColumnCount();
        for (int i = 0; i < rows.length; i++) {
            for (int j = 0; j < rows[i].length && j < columns; j++) {
                model.setValueAt(rows[i][j], i, j);
                model.setCachedValue(rows[i][j], i, j);
            }
        }
    }
}
