package hms.gui.basin2;

import hms.gui.table.editor.CachedTableModel;
import hms.model.data.DataUtil;

/**
 * Class to refresh the data table panel.
 *
 */
class TableRefresher implements Runnable {
    /**
     * When true, a row named oldValue takes its other columns from the existing row named
     * newValue.
     */
    final boolean replaceEnabled;
    final String oldValue;
    final String newValue;
    final BaseTablePanel owner;

    TableRefresher(BaseTablePanel owner, boolean replace,
                   String oldValue, String newValue) {
        this.owner = owner;
        replaceEnabled = replace;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    @Override
    public void run() {
        // Nothing is refreshed until both a project and a basin model are present.
        if (owner.project == null || owner.basinModel == null) {
            return;
        }
        // Pull existing data out of the cache and preserve it.
        final CachedTableModel cacheModel = (CachedTableModel) owner.table.getModel();
        final int columnCount = cacheModel.getColumnCount();
        final int existingRowCount = cacheModel.getRowCount();
        // Snapshot of every cell taken before the model is overwritten, so the old values can be
        // copied back afterwards.
        final Object[][] existing = new Object[existingRowCount][columnCount];
        for (int i = 0; i < existingRowCount; i++) {
            for (int j = 0; j < columnCount; j++) {
                existing[i][j] = cacheModel.getValueAt(i, j);
            }
        }

        // Get a new table
        final Object[][] newTable = owner.getRowData();
        if (newTable == null) {
            // Without new row data the panel is dismissed.
            owner.dismiss(false);
            return;
        }
        final int existingLength = existing.length;
        final int newLength = newTable.length;

        // Add extra rows if the new data table is longer than the existing data
        // or remove if the new data table is shorter than the existing data.
        if (existingLength < newLength) {
            // Row count is matched to the new data before writing, so setValueAt never goes past
            // the last row.
            owner.table.addRows(newLength - existingLength);
        } else if (existingLength > newTable.length) {
            owner.table.removeRows(existingLength - newLength);
        }

        // Load the new data table into the model.
        for (int r = 0; r < newLength; r++) {
            for (int s = 0; s < columnCount; s++) {
                // Set both the value and its cached copy.
                cacheModel.setValueAt(newTable[r][s], r, s);
                cacheModel.setCachedValue(newTable[r][s], r, s);
            }
        }

        // Restore the remaining columns of rows whose name matches an existing row.
        for (int i = 0; i < newLength; i++) {
            // Column 0 holds the element name, and rows are matched on it.
            final String name = (String) cacheModel.getValueAt(i, 0);
            // With replace on, a row whose name compares equal to oldValue is looked up under
            // newValue instead, so a renamed element keeps its other columns.
            final String elementId = replaceEnabled
                    && DataUtil.nameComparator().compare(name, oldValue) == 0 ? newValue : name;
            for (int j = 0; j < existingLength; j++) {
                final String columnValue = (String) existing[j][0];
                // Only the first existing row with a matching name is used. A new row with no
                // match keeps the values just loaded.
                if (DataUtil.nameComparator().compare(elementId, columnValue) == 0) {
                    for (int k = 1; k < columnCount; k++) {
                        cacheModel.setValueAt(existing[j][k], i, k);
                    }
                    break;
                }
            }
        }

        // The owner is notified only after every cell has been written and restored.
        owner.onRefresh();
        owner.table.repaint();
    }
}
