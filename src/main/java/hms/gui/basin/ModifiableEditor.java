package hms.gui.basin;

/**
 * An editor that reports edits, saves them to the model and releases its listeners.
 */
public interface ModifiableEditor extends Disposable {

    @Override
    boolean isModified();

    @Override
    void save();

    @Override
    void release();
}
