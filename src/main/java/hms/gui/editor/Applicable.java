package hms.gui.editor;

/**
 * An editor page whose edits are written to its model when saved.
 */
public interface Applicable {

    /**
     * @return true when the page holds edits not yet written
     */
    boolean isModified();

    /**
     * Writes the edits to the model.
     */
    void save();
}
