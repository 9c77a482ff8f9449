package hms.gui.basin;

/**
 * An editor whose edits are checked, reloaded from the model and released when closed.
 */
public interface Editable extends Editor {

    /**
     * @return true when the editor holds edits not yet written
     */
    default boolean isModified() {
        return false;
    }

    /**
     * Shows the model's current values again.
     */
    default void reload() {
    }

    /**
     * Releases listeners and references.
     */
    default void dispose() {
    }

    /**
     * Shows a new name for the edited component.
     */
    @Override
    default void setText(String text) {
    }
}
