package hms.gui.table.editor;

/**
 * Use this to hold a cell's contents.
 */
public class CellContents {
    /**
     * Row index.
     */
    int row = -1;

    /**
     * Column index.
     */
    int column = -1;

    /**
     * Cell data.
     */
    Object data = null;

    /**
     * Class constructor.
     */
    public CellContents() {
    }

    /**
     * Class constructor.
     *
     * @param rowInit    Row index (integer).
     * @param columnInit Column index (integer).
     * @param dataInit   Cell data (Object).
     */
    public CellContents(int rowInit, int columnInit, Object dataInit) {
        // The no-argument constructor leaves row and column at -1 and data null. This one stores
        // the arguments as given, with no range check and no copy of data.
        row = rowInit;
        column = columnInit;
        data = dataInit;
    }

    /**
     * Return row index.
     *
     * @return Row index (integer).
     */
    public int getRow() {
        return row;
    }

    /**
     * Return column index.
     *
     * @return Column index (integer).
     */
    public int getColumn() {
        return column;
    }

    /**
     * Return this cell's data.
     *
     * @return This cell's data (Object).
     */
    public Object getData() {
        return data;
    }

    /**
     * Returns a string representation of CellContents.
     *
     * @return This CellContents as a string representation.
     */
    public String toString() {
        // A null data value prints as "null" through string concatenation.
        return "CellContents: row=" + row + " col=" + column + " data=" + data;
    }
}
