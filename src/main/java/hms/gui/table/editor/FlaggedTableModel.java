package hms.gui.table.editor;

import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.table.DefaultTableModel;

public class FlaggedTableModel
        extends DefaultTableModel
        implements ValueTableModel, ColumnFlags {

    /**
     * There is one flag per column, kept as long as getColumnCount by syncFlags.
     */
    protected Vector<Boolean> columnEditable;
    /**
     * There is one flag per row, each holding one flag per column. A cell is editable only if both
     * its column flag and its cell flag are true.
     */
    protected Vector<Vector<Boolean>> cellEditable;   // allow a boolean for editable to go in every cell

    /**
     * This is never set to true in this class, so syncFlags always rebuilds.
     */
    private AtomicBoolean initialized;

    protected String defaultText = "";

    public FlaggedTableModel() {
        super();
        initialized = new AtomicBoolean(false);
        // The superclass constructor can call the overridden fire methods before this class's
        // fields exist, so syncFlags tolerates null flags and is called again here.
        syncFlags();
    }

    public FlaggedTableModel(Object[][] data, Object[] names) {
        super(data, names);
        initialized = new AtomicBoolean(false);
        syncFlags();
    }

    public FlaggedTableModel(Vector<?> data, Vector<?> names) {
        super((Vector) data, names);
        initialized = new AtomicBoolean(false);
        syncFlags();
    }

    //
    //  Column methods
    //

    @Override
    public void setColumnEditable(boolean shouldBeEditable, int columnIndex) {
        if (columnIndex >= 0 && columnIndex < getColumnCount()) {
            // The entry is removed and then reinserted so the vector keeps its size and order.
            columnEditable.remove(columnIndex);
            columnEditable.add(columnIndex, new Boolean(shouldBeEditable));
        }
    }

    @Override
    public boolean isColumnEditable(int columnIndex) {
        if (columnIndex < 0 || columnIndex >= getColumnCount()) {
            return true;
        }
        return columnEditable.get(columnIndex).booleanValue();
    }

    @Override
    public void setCellEditable(boolean shouldBeEditable, int row, int column) {
        if (row >= 0 && row < getRowCount() && column >= 0 && column < getColumnCount()) {
            Vector vector = cellEditable.get(row);
            vector.remove(column);
            vector.add(column, new Boolean(shouldBeEditable));
        }
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // If either is out of bounds, we will allow it
        if (columnIndex < 0 || rowIndex < 0) {
            // Out-of-range indexes are treated as editable, the same as in isColumnEditable.
            return true;
        }
        if (columnIndex > getColumnCount() - 1 || rowIndex > getRowCount() - 1) {
            return true;
        }

        boolean retVal = isColumnEditable(columnIndex);
        // If the column is editable, let the specific cell information be the judge
        if (retVal) {
            try {
                retVal = cellEditable.get(rowIndex).get(columnIndex).booleanValue();    // trying to access a non-existant entry
            } catch (ArrayIndexOutOfBoundsException aie) {
                // If this is here, then there has been some sort of glitch with Vector and
                // The table model has been temporarily screwed up.  Just allow it and let it fail
                // properly later.
            }
        }
        if (retVal) {
            // The DefaultTableModel check is applied last; it always returns true.
            retVal = super.isCellEditable(rowIndex, columnIndex);
        }

        return retVal;
    }

    //
    //  Flag methods
    //

    private void initColumnFlags() {
        columnEditable = new Vector(getColumnCount());
        for (int i = 0; i < getColumnCount(); i++) {
            columnEditable.add(new Boolean(true));
        }
    }

    private void initCellFlags() {
        cellEditable = new Vector(getRowCount());
        for (int i = 0; i < getRowCount(); i++) {
            Vector rowEntries = new Vector(getColumnCount());
            for (int j = 0; j < getColumnCount(); j++) {
                rowEntries.add(new Boolean(true));
            }
            cellEditable.add(rowEntries);
        }
    }

    /**
     * This resizes both flag vectors to the current row and column count. Existing flags are kept
     * by index, and new positions default to editable.
     */
    public void syncFlags() {
        // If items get set before initialization, then we won't need to act
        try {
            // initialized is null when this is reached from the superclass constructor, and the
            // NullPointerException is swallowed.
            if (initialized.get()) {
                return;
            }
        } catch (NullPointerException npe) {
            // This will occur while in initialization loops of creation.
        }
        //
        //  Handle the column flags
        //
        if (columnEditable == null) {
            initColumnFlags();
        } else {
            // Save off the flags to rebuild what is needed
            Vector oldCF = new Vector(columnEditable.size());
            for (int i = 0; i < columnEditable.size(); i++) {
                oldCF.add(columnEditable.get(i));
            }
            columnEditable.clear();
            for (int i = 0; i < getColumnCount(); i++) {
                try {
                    columnEditable.add((Boolean) oldCF.get(i));
                } catch (ArrayIndexOutOfBoundsException aie) {
                    columnEditable.add(new Boolean(true));
                }
            }
        }

        //
        //  Handle the cell flags
        //
        if (cellEditable == null) {
            initCellFlags();
        } else {
            // Save off the flags to rebuild what is needed
            Vector oldFlags = new Vector(cellEditable.size());
            for (int i = 0; i < cellEditable.size(); i++) {
                oldFlags.add((Vector<Boolean>) cellEditable.get(i));
            }

            cellEditable.clear();
            for (int i = 0; i < getRowCount(); i++) {
                Vector rowEntries = new Vector(getColumnCount());
                try {
                    // Rows are matched by index, not identity; the row fire methods shift the flags
                    // to follow inserted or deleted rows before this runs.
                    Vector entries2 = (Vector) oldFlags.get(i);
                    for (int j = 0; j < getColumnCount(); j++) {
                        try {
                            Object o = entries2.get(j);
                            rowEntries.add((Boolean) o);
                        } catch (ArrayIndexOutOfBoundsException aie) {
                            rowEntries.add(new Boolean(true)); // default to editable
                        }
                    }
                } catch (ArrayIndexOutOfBoundsException aie) {
                    for (int j = 0; j < getColumnCount(); j++) {
                        rowEntries.add(new Boolean(true));    // default to editable
                    }
                }
                cellEditable.add(rowEntries);
            }
        }
    }

    public Object[][] getValues() {
        int numberOfRows = getRowCount();
        int numberOfCols = getColumnCount();
        Object[][] data = new Object[numberOfRows][numberOfCols];
        for (int i = 0; i < numberOfRows; i++) {
            for (int j = 0; j < numberOfCols; j++) {
                data[i][j] = getValueAt(i, j);
            }
        }

        return data;
    }

    /**
     * This syncs the flags before listeners are notified, so a listener that checks isCellEditable
     * during the event sees the new flags.
     */
    @Override
    public void fireTableStructureChanged() {
        syncFlags();
        super.fireTableStructureChanged();
    }

    @Override
    public void fireTableRowsInserted(int firstRow, int lastRow) {
        if (cellEditable != null && firstRow >= 0 && firstRow <= cellEditable.size()) {
            for (int i = firstRow; i <= lastRow; i++) {
                cellEditable.add(i, new Vector<Boolean>());
            }
        }
        syncFlags();
        super.fireTableRowsInserted(firstRow, lastRow);
    }

    @Override
    public void fireTableRowsDeleted(int firstRow, int lastRow) {
        if (cellEditable != null && firstRow >= 0) {
            for (int i = lastRow; i >= firstRow; i--) {
                if (i < cellEditable.size()) {
                    cellEditable.remove(i);
                }
            }
        }
        syncFlags();
        super.fireTableRowsDeleted(firstRow, lastRow);
    }
}
