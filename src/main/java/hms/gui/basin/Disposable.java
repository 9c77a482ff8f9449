package hms.gui.basin;

/**
 * An editor section that holds edits until they are written to its model, and releases its
 * listeners when closed. Each section supplies the steps it takes part in; the others do nothing.
 */
public interface Disposable {

    /**
     * @return true when the section holds edits not yet written
     */
    default boolean isModified() {
        return false;
    }

    /**
     * Writes the edits to the model.
     */
    default void apply() {
    }

    /**
     * Writes the edits to the model (structure editors).
     */
    default void save() {
    }

    /**
     * Writes the edited values to the model (snow and loss rate editors).
     */
    default void applyValues() {
    }

    /**
     * Writes the edits to the model (canopy components).
     */
    default void commit() {
    }

    /**
     * Releases listeners and references.
     */
    default void dispose() {
    }

    /**
     * Releases listeners and references (structure editors).
     */
    default void release() {
    }

    /**
     * Stops listening to the model.
     */
    default void detach() {
    }

    /**
     * Puts the section back to its starting state (table models: clears the shown rows without
     * reloading them).
     */
    default void reset() {
    }

    /**
     * Clears all rows of the table's model (tables).
     */
    default void resetRows() {
    }
}
