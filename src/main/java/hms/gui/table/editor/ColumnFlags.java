package hms.gui.table.editor;

/**
 * This lets a table model mark whole columns as editable or read-only.
 */
public interface ColumnFlags {

    //
//  This interface allows setting a column to be editable or read-only
//

    public void setColumnEditable(boolean shouldBeEditable, int columnIndex);

    /**
     * Indexes outside the column range report editable.
     */
    public boolean isColumnEditable(int columnIndex);
}
