package hms.gui.table.editor;

/**
 * This interface should be implemented on the classes where this dialog is used.
 */
public interface ReachTableListener {

    /**
     * Implement this method to return the name of the file being edited.
     *
     * @return The name of the file being edited.
     */
    String getFileName();

}
