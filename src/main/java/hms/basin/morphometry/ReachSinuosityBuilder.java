/*
 * Computes a reach's sinuosity as the geometry's length divided by the straight-line distance
 * between its first and last vertices. The result gets a dimensionless unit built from the grid's
 * length unit, and instances come from SinuosityBuilder.build.
 */
package hms.basin.morphometry;

import javax.measure.Unit;
import javax.measure.quantity.Dimensionless;
import javax.measure.quantity.Length;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;

import hms.Strings;
import hms.grid.GridDefinition;

public class ReachSinuosityBuilder {
    private final Geometry geometry;
    private final GridDefinition grid;

    ReachSinuosityBuilder(SinuosityBuilder builder) {
        this.geometry = builder.geometry;
        this.grid = builder.grid;
    }

    public static SinuosityBuilder builder() {
        return new SinuosityBuilder();
    }

    public ReachSinuosity compute() {
        final Coordinate[] coordinates = geometry.getCoordinates();
        final int numPoints = geometry.getNumPoints();
        final Coordinate start = coordinates[0];
        final Coordinate end = coordinates[numPoints - 1];

        final double top = Math.pow((start.getX() - end.getX()), 2);
        final double bottom = Math.pow((start.getY() - end.getY()), 2);
        // Example: vertices (0,0), (3,0), (3,4) give a straight distance of 5 and a length of 7,
        // so sinuosity is 1.4; coinciding ends make h zero and the double division yields infinity
        // or NaN.
        final double h = Math.sqrt(top + bottom);
        final double value = geometry.getLength() / h;

        final Unit<Length> unit = Strings.unitOf(grid.getCrs());
        final Unit<Dimensionless> ratio = unit.divide(unit).asType(Dimensionless.class);
        return ReachSinuosity.of(value, ratio);
    }
}
