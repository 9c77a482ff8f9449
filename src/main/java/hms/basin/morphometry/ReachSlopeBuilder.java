/*
 * Computes a reach's slope as the absolute elevation difference between the geometry's first and
 * last vertices, divided by the geometry's length. Elevations are read from a flat array through
 * the grid's cell index. Instances come from SlopeBuilder.build, and the result's unit is the
 * grid's length unit divided by itself.
 */
package hms.basin.morphometry;

import java.util.ArrayList;
import java.util.List;

import javax.measure.Unit;
import javax.measure.quantity.Dimensionless;
import javax.measure.quantity.Length;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;

import hms.Strings;
import hms.grid.GridDefinition;

public class ReachSlopeBuilder {
    private final Geometry geometry;
    private final GridDefinition grid;
    private final float[] elevations;

    ReachSlopeBuilder(SlopeBuilder slopeBuilder) {
        this.geometry = slopeBuilder.geometry;
        this.grid = slopeBuilder.grid;
        this.elevations = slopeBuilder.elevations;
    }

    public static SlopeBuilder builder() {
        return new SlopeBuilder();
    }

    public ReachSlope compute() {
        final Coordinate[] coordinates = this.geometry.getCoordinates();
        List<Coordinate> coordinate3D = new ArrayList<>();
        final int numPoints = this.geometry.getNumPoints();

        for (int i = 0; i < numPoints; i++) {
            final Coordinate coordinate = coordinates[i];
            final int index = this.grid.indexOf(coordinate.getX(), coordinate.getY());
            final double z = this.elevations[index];
            final Coordinate c = new Coordinate(coordinate.getX(), coordinate.getY(), z);
            coordinate3D.add(c);
        }

        Coordinate start = coordinate3D.get(0);
        Coordinate end = coordinate3D.get(numPoints - 1);

        // Example: ends at 120 and 100 over a 400-unit reach give 20 / 400 = 0.05; a zero-length
        // geometry makes the division yield infinity or NaN, and an empty one throws at get(0).
        final double value = Math.abs(end.getZ() - start.getZ()) / this.geometry.getLength();
        final Unit<Length> unit = Strings.unitOf(this.grid.getCrs());
        final Unit<Dimensionless> ratio = unit.divide(unit).asType(Dimensionless.class);
        return ReachSlope.of(value, ratio);
    }
}
