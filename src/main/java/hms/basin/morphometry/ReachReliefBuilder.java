/*
 * Computes a reach's relief as the absolute elevation difference between its geometry's first and
 * last vertices, each read from an elevation array through the grid's cell index. Instances come
 * only from ReachReliefBuilder2.build, and the length unit comes from the grid's coordinate
 * reference system.
 */
package hms.basin.morphometry;

import java.util.ArrayList;
import java.util.List;

import javax.measure.Unit;
import javax.measure.quantity.Length;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;

import hms.Strings;
import hms.grid.GridDefinition;

public class ReachReliefBuilder {
    private final Geometry geometry;
    private final GridDefinition grid;
    private final float[] elevations;
    private final Unit<Length> unit;

    ReachReliefBuilder(ReachReliefBuilder2 builder) {
        this.geometry = builder.geometry;
        this.grid = builder.grid;
        this.unit = Strings.unitOf(grid.getCrs());
        this.elevations = builder.elevations;
    }

    public static ReachReliefBuilder2 builder() {
        return new ReachReliefBuilder2();
    }

    public ReachReliefAttribute computeRelief() {
        final Coordinate[] coordinates = this.geometry.getCoordinates();
        List<Coordinate> coordinate3D = new ArrayList<>();
        final int numPoints = this.geometry.getNumPoints();

        for (int i = 0; i < numPoints; i++) {
            final Coordinate coordinate = coordinates[i];
            // Each vertex is mapped to its cell index in the grid, which also indexes the flat
            // elevation array.
            final int index = this.grid.indexOf(coordinate.getX(), coordinate.getY());
            final double z = this.elevations[index];
            final Coordinate c = new Coordinate(coordinate.getX(), coordinate.getY(), z);
            coordinate3D.add(c);
        }

        Coordinate start = coordinate3D.get(0);
        Coordinate end = coordinate3D.get(numPoints - 1);

        // Example: a first vertex at 120 and a last at 100 give a relief of 20 in the grid's
        // length unit; an empty geometry throws at get(0).
        final double value = Math.abs(end.getZ() - start.getZ());
        return ReachReliefAttribute.of(value, unit);
    }
}
