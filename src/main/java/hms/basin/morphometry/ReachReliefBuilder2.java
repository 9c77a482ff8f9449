/*
 * Collects the geometry, grid and elevation array for ReachReliefBuilder. Each setter returns this
 * so calls chain, and the fields stay package-private so the built object can read them.
 */
package hms.basin.morphometry;

import org.locationtech.jts.geom.Geometry;

import hms.grid.GridDefinition;

public class ReachReliefBuilder2 {
    Geometry geometry;
    GridDefinition grid;
    float[] elevations;

    public ReachReliefBuilder2 setGeometry(Geometry geometry) {
        this.geometry = geometry;
        return this ;
    }

    public ReachReliefBuilder2 setGrid(GridDefinition grid) {
        this.grid = grid;
        return this ;
    }

    public ReachReliefBuilder2 setElevations(float[] elevations) {
        this.elevations = elevations;
        return this ;
    }

    public ReachReliefBuilder build() {
        // Checks run in order, so only the first missing input is reported; the elevation array is
        // passed on by reference, not copied.
        if (geometry == null) {
            throw new IllegalArgumentException("Reach geometry must be provided");
        } else if (grid == null) {
            throw new IllegalArgumentException("GridDefinition must be provided");
        } else if (elevations == null) {
            throw new IllegalArgumentException("Elevation array must be provided");
        }

        return new ReachReliefBuilder(this);
    }
}
