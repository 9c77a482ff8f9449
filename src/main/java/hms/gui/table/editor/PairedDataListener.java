package hms.gui.table.editor;

import java.util.Vector;

/**
 * Implement this interface to supply the values of the table cells.
 */
public interface PairedDataListener {
    /**
     * Return the contents of a cell at the specified index.
     *
     * @param row    Row index. If the table is transposed, this value corresponds to the column index.
     * @param column Column index. If the table is transposed, this value corresponds to the row index.
     * @return This object passed to the table cell renderer for formatting.
     */
    Object getCellValue(int row, int column);

    /**
     * Return contents of an entire row.
     * <p>
     * This method is used when a table needs to be transposed.
     *
     * @param row Row index (integer).
     * @return Vector containing this row's values.
     */
    Vector<Object> getRowValues(int row);
}
