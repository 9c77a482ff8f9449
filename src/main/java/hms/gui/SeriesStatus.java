package hms.gui;

import java.awt.Dimension;
import java.awt.Point;

/**
 * A window that keeps its location and size between sessions (WindowStateStorable), with the
 * names some of its windows use for saving and loading that state.
 */
public interface SeriesStatus extends WindowStateStorable {

    public default void saveBounds() {
        saveState();
    }

    /** The stored location, or null when none is stored or it is off screen. */
    public default Point savedLocation() {
        return loadLocation();
    }

    /** The stored size, or null when none is stored. */
    public default Dimension savedSize() {
        return loadSize();
    }

    public default Point getSavedLocation() {
        return loadLocation();
    }

    public default Dimension getSavedSize() {
        return loadSize();
    }
}
