package hms.model.data;

import hms.grid.FloatGrid;
import hms.grid.GridDefinition;

import java.time.LocalDateTime;

/**
 * One grid of a gridded data set held for one time step (start to end), read by cell index. The
 * empty snapshot holds no grid and answers the missing-value marker.
 */
public final class GridSnapshot {

    /** The value stored when no grid value is had. */
    private static final double MISSING = -3.4028234663852886E38;

    private final FloatGrid grid;
    private final LocalDateTime start;
    private final LocalDateTime end;

    private GridSnapshot(Builder builder) {
        this.grid = builder.grid;
        this.start = builder.start;
        this.end = builder.end;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** A snapshot with no grid and no time step. */
    public static GridSnapshot empty() {
        return new Builder().build();
    }

    public LocalDateTime getStart() {
        return start;
    }

    public LocalDateTime getEnd() {
        return end;
    }

    /** The definition (extent, cells, projection) of the snapshot's grid; null when empty. */
    public GridDefinition getGridDefinition() {
        return grid == null ? null : grid.getGrid();
    }

    /**
     * The average of the grid's first band over the given cells, leaving out no-data cells; the
     * missing-value marker when the snapshot is empty or no cell holds data.
     */
    public double valueAt(int[] cells) {
        if (grid == null || cells == null) {
            return MISSING;
        }
        double sum = 0.0;
        int count = 0;
        for (int cell : cells) {
            double value = grid.getValue(cell, 1);
            if (!grid.isNoData(value) && !Double.isNaN(value)) {
                sum += value;
                count++;
            }
        }
        return count == 0 ? MISSING : sum / count;
    }

    public static final class Builder {
        private FloatGrid grid;
        private LocalDateTime start;
        private LocalDateTime end;

        public Builder grid(FloatGrid grid) {
            this.grid = grid;
            return this;
        }

        public Builder start(LocalDateTime start) {
            this.start = start;
            return this;
        }

        public Builder end(LocalDateTime end) {
            this.end = end;
            return this;
        }

        public GridSnapshot build() {
            return new GridSnapshot(this);
        }
    }
}
