package hms.gui.editor;

import hms.gui.basin.Disposable;

/**
 * An editor section whose edits are written to its model when committed.
 */
public interface Committable extends Disposable {

    /**
     * @return true when the section holds edits not yet written
     */
    @Override
    boolean isModified();

    /**
     * Writes the edits to the model.
     */
    @Override
    void commit();
}
