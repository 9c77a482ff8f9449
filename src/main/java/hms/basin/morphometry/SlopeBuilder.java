/*
 * Collects the geometry, grid and elevation array for ReachSlopeBuilder. Setters return this for
 * chaining, and the built object's constructor reads the package-private fields directly.
 */
package hms.basin.morphometry;

import org.locationtech.jts.geom.Geometry;

import hms.grid.GridDefinition;

public class SlopeBuilder {
    Geometry geometry;
    GridDefinition grid;
    float[] elevations;

    public SlopeBuilder setGeometry(Geometry geometry) {
        this.geometry = geometry;
        return this;
    }

    public SlopeBuilder setGrid(GridDefinition grid) {
        this.grid = grid;
        return this;
    }

    public SlopeBuilder setElevations(float[] elevations) {
        this.elevations = elevations;
        return this;
    }

    public ReachSlopeBuilder build() {
        // Inputs are checked in the order geometry, grid, elevations, and the first one missing
        // ends the build with an IllegalArgumentException; the array is handed on by reference.
        if (geometry == null) {
            throw new IllegalArgumentException("Reach geometry must be provided");
        } else if (grid == null) {
            throw new IllegalArgumentException("GridDefinition must be provided");
        } else if (elevations == null) {
            throw new IllegalArgumentException("Elevation array must be provided");
        }

        return new ReachSlopeBuilder(this);
    }
}
