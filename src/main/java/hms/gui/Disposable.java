package hms.gui;

/**
 * A results panel that releases its listeners when the window holding it closes, and that can be
 * told to redraw from its model. Each panel supplies the steps it takes part in; the others do nothing.
 */
public interface Disposable
{
    /**
     * Releases listeners and references.
     */
    default void dispose() {
    }

    /**
     * Redraws the panel from its model.
     */
    default void refresh() {
    }

    /**
     * Closes the panel, releasing what it holds.
     */
    default void close() {
        dispose();
    }
}
