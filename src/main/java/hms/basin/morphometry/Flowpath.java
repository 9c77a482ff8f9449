/*
 * Holds a flowpath line geometry together with its unit name and start and end points and
 * distances, as assembled by FlowpathBuilder. It derives the line's length and end-to-end slope
 * afresh on each call, parsing the stored unit name each time.
 */
package hms.basin.morphometry;

import javax.measure.Unit;
import javax.measure.quantity.Dimensionless;
import javax.measure.quantity.Length;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;

import hms.Strings;

public class Flowpath {
    private final Geometry flowpath;
    private final String units;
    private final Geometry startPoint;
    private final double startDistance;
    private final Geometry endPoint;
    private final double endDistance;

    Flowpath(FlowpathBuilder builder) {
        this.flowpath = builder.flowpath;
        this.units = builder.units;
        this.startPoint = builder.startPoint;
        this.startDistance = builder.startDistance;
        this.endPoint = builder.endPoint;
        this.endDistance = builder.endDistance;
    }

    public static FlowpathBuilder builder() {
        return new FlowpathBuilder();
    }

    public Geometry getFlowpath() {
        return flowpath;
    }

    /**
     * Length is the planar length of the line geometry in the stored unit; an empty line yields
     * NaN rather than zero.
     */
    public TenEightyFiveFlowpathLength getLength() {
        Unit<Length> unit = Strings.toUnit(units);
        if (flowpath.isEmpty()) {
            return TenEightyFiveFlowpathLength.create(Double.NaN, unit);
        }

        return TenEightyFiveFlowpathLength.create(flowpath.getLength(), unit);
    }

    public TenEightyFiveFlowpathSlope getSlope() {
        Unit<Length> unit = Strings.toUnit(units);
        // Dividing the length unit by itself gives the dimensionless unit used for the slope.
        Unit<Dimensionless> dim = unit.divide(unit).asType(Dimensionless.class);

        if (flowpath.isEmpty()) {
            return TenEightyFiveFlowpathSlope.create(Double.NaN, dim);
        }

        Coordinate[] coordinates = flowpath.getCoordinates();
        Coordinate start = coordinates[0];
        Coordinate end = coordinates[coordinates.length - 1];

        // Slope is the absolute elevation difference between the first and last coordinate over
        // the line length, e.g. Z 150 at the start and 90 at the end over a length of 3000 gives
        // 60 / 3000 = 0.02.
        return TenEightyFiveFlowpathSlope.create(Math.abs(end.getZ() - start.getZ()) / flowpath.getLength(), dim);
    }
}
