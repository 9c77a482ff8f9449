package hms.gui.basin;

/**
 * An editor whose values are reloaded from the model and whose title follows the component's
 * name.
 */
public interface Editable extends Editor {

    /**
     * Shows the model's current values again.
     */
    default void reload() {
    }

    /**
     * Shows a new name for the edited component.
     */
    @Override
    default void setText(String text) {
    }
}
