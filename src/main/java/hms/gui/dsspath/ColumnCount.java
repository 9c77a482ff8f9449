package hms.gui.dsspath;

/**
 * Number of columns of a form laid out by TableLayout.createLayout.
 */
public enum ColumnCount {

    TWO(2),
    THREE(3);

    private final int count;

    ColumnCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
