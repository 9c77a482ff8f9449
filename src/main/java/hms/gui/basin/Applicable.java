package hms.gui.basin;

/**
 * An editor whose edits are written to the model on demand.
 */
public interface Applicable {

    /**
     * @return true when the editor holds edits not yet written
     */
    boolean isModified();

    /**
     * Writes the edits to the model.
     */
    default void apply() {
    }

    /**
     * Writes the edits to the model.
     */
    default void applyChanges() {
    }

    /**
     * Releases listeners and references.
     */
    default void dispose() {
    }
}
