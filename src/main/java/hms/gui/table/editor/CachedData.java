package hms.gui.table.editor;

/**
 * Table model that keeps the values it was loaded with, so it can tell which cells the user
 * changed.
 */
public interface CachedData {

    /**
     * @return true if the cell's value differs from the value it was loaded with
     */
    boolean isCellModified(int row, int column);
}
