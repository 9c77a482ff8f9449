/*
 * Collects the reach geometry and grid for ReachSinuosityBuilder. Setters chain by returning this,
 * and package-private fields let the built object read them.
 */
package hms.basin.morphometry;

import org.locationtech.jts.geom.Geometry;

import hms.grid.GridDefinition;

public class SinuosityBuilder {
    Geometry geometry;
    GridDefinition grid;

    public SinuosityBuilder setGeometry(Geometry geometry) {
        this.geometry = geometry;
        return this ;
    }

    public SinuosityBuilder setGrid(GridDefinition grid) {
        this.grid = grid;
        return this ;
    }


    public ReachSinuosityBuilder build() {
        // Geometry is checked before grid, so only the first missing input is named in the
        // exception.
        if (geometry == null) {
            throw new IllegalArgumentException("Reach geometry must be provided");
        } else if (grid == null) {
            throw new IllegalArgumentException("GridDefinition must be provided");
        }

        return new ReachSinuosityBuilder(this);
    }
}
