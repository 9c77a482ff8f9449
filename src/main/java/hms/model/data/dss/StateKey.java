/*
 * Immutable key for one validation request, built through of, which sets the parts to the metadata
 * section alone and the window to unbounded. Equality and hashing go by the grid's and window's
 * own equals and by the contents of the parts array, so keys from separate of calls on the same
 * grid match and can share map entries.
 */
package hms.model.data.dss;

import hms.model.data.grid.CropGrid;
import hms.model.data.variant.TimeWindow;

import java.util.Arrays;
import java.util.Objects;

/** Identifies one validation request: a grid, the parts to validate and the time window. */
public final class StateKey {

    private final CropGrid grid;
    private final DataSection[] parts;
    private final TimeWindow timeWindow;

    private StateKey(CropGrid grid, DataSection[] parts, TimeWindow timeWindow) {
        this.grid = grid;
        this.parts = parts;
        this.timeWindow = timeWindow;
    }

    /**
     * Key for the metadata of the whole grid, over an unbounded window.
     */
    public static StateKey of(CropGrid grid) {
        return new StateKey(grid, new DataSection[] {DataSection.METADATA}, TimeWindow.unbounded());
    }

    public CropGrid getGrid() {
        return grid;
    }

    public DataSection[] getParts() {
        // Returns a copy, so a caller cannot change the array that equals and hashCode read.
        return parts.clone();
    }

    public TimeWindow getTimeWindow() {
        return timeWindow;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        StateKey that = (StateKey) o;
        return Objects.equals(grid, that.grid)
                && Arrays.equals(parts, that.parts)
                && Objects.equals(timeWindow, that.timeWindow);
    }

    @Override
    public int hashCode() {
        return Objects.hash(grid, Arrays.hashCode(parts), timeWindow);
    }
}
