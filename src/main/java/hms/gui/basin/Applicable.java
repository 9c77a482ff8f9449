package hms.gui.basin;

/**
 * An editor whose edits are written to the model on demand.
 */
public interface Applicable extends Disposable {

    /**
     * @return true when the editor holds edits not yet written
     */
    @Override
    boolean isModified();

    /**
     * Writes the edits to the model.
     */
    default void applyChanges() {
    }
}
