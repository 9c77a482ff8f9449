/*
 * Adjusts a grid into a new grid and exposes a switch that can be disabled.
 */
package hms.model.met.gridded;

import hms.grid.FloatGrid;

public interface SpatialAdjuster {
    FloatGrid adjust(FloatGrid grid);

    void disable();

    boolean isEnabled();
}
