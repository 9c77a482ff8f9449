/*
 * Read-only inventory table: rows cannot be inserted, appended or deleted, and columns cannot be
 * reordered. Selection is a single contiguous cell range with type-to-search. Headers use a
 * multi-line renderer so the area title and its unit sit on two lines.
 */
package hms.gui.inventory;

import hms.gui.TableUtils;
import hms.gui.table.editor.MultiLineListRenderer;
import hms.gui.table.editor.ResultsTable;

import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;

class InventoryTable extends ResultsTable {

    /**
     * Creates a new inventory table for the given model.
     * <p>
     * See {@link InventoryFrame}.
     */
    InventoryTable(InventoryTableModel model) {
        super();
        setModel(model);
        setInsertRowEnabled(false);
        setAppendRowEnabled(false);
        setDeleteRowEnabled(false);
        applySortMode(0);
        setFont(getFont());
        setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        setCellSelectionEnabled(true);
        setTypeToSearch(true);

        getTableHeader().setDefaultRenderer(new MultiLineListRenderer());
        getTableHeader().setReorderingAllowed(false);

        TableUtils.fitColumnWidths(this);
    }

    @Override
    public void tableChanged(TableModelEvent e) {
        // Widths are refit after the superclass has processed the change, so new rows and header
        // text are measured.
        super.tableChanged(e);
        TableUtils.fitColumnWidths(this);
    }
}
