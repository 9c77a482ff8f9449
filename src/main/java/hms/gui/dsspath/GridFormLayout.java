package hms.gui.dsspath;

/**
 * TableLayout of a label column and a field column, with the codes its
 * forms name the columns, rows and cells by.
 */
public class GridFormLayout extends TableLayout {

    /** Label column: components keep their width, at the left. */
    public static final int COLUMN_LABEL = LEFT;
    /** Field column: components fill the column's width. */
    public static final int COLUMN_FIELD = FILL;
    /** Cell of a label, at the left and centered up and down. */
    public static final int CELL_LABEL = LEFT;

    public GridFormLayout(int rows, int columns) {
        super(rows, columns);
    }
}
