package hms.gui.table.editor;

import javax.swing.table.TableModel;

/**
 * Table model whose cells can be made editable or read-only one by one.
 */
public interface ValueTableModel extends TableModel {

    public void setCellEditable(boolean shouldBeEditable, int row, int column);

    /**
     * Other name callers use for setCellEditable, e.g. (false, 0, 1) makes the first value of
     * period data read-only.
     */
    public default void setRangeEditable(boolean shouldBeEditable, int row, int column) {
        setCellEditable(shouldBeEditable, row, column);
    }
}
