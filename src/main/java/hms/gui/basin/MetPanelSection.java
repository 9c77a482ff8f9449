package hms.gui.basin;

/**
 * A section of an editor panel whose fields are checked for edits and written to the model
 * when the panel is applied.
 */
public interface MetPanelSection extends Disposable {

    /**
     * @return true when the section holds edits not yet written
     */
    @Override
    boolean isModified();

    /**
     * Writes the edits to the model (analysis sections).
     */
    default void applyToModel() {
    }
}
