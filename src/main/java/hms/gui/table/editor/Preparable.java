package hms.gui.table.editor;

/**
 * This is implemented by editor components that ComponentCellEditor calls before each edit.
 */
public interface Preparable {

    // Indicates that this component will need to be populated with choice values before editing.
    public void prepare();

    /**
     * This clears whatever prepare filled in.
     */
    public void reset();
}
