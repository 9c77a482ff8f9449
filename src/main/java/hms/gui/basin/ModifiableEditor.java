package hms.gui.basin;

/**
 * An editor that reports edits, saves them to the model and releases its listeners.
 */
public interface ModifiableEditor {

    boolean isModified();

    void save();

    void release();
}
