/*
 * Bundles one reach line with the clipped elevation grid around it and turns it into a Reach.
 * toReach measures the line's length in the projection's linear unit. It hands grid, elevations
 * and geometry to the slope and relief builders, and geometry and grid to the sinuosity builder.
 * It then passes the results to ReachBuilder, whose checks also apply here.
 */
package hms.basin.morphometry;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.measure.Unit;
import javax.measure.spi.SystemOfUnits;

import hms.grid.GridDefinition;
import hms.Strings;
import org.locationtech.jts.geom.Geometry;

/**
 * Represents a single reach for attribute calculation
 */
public class ReachFeature {
    private final long fid;
    private final String name;
    private final GridDefinition grid;
    /**
     * Values laid out on grid; ReachFeatureReader reads them from the same envelope it uses for
     * the sub-grid, so the indexes line up.
     */
    private final float[] elevations;
    private final Geometry geometry;
    private final String projection;
    private final SystemOfUnits units;
    private final PropertyChangeSupport changeSupport;

    ReachFeature(ReachFeatureBuilder builder) {
        this.fid = builder.fid;
        this.name = builder.name;
        this.grid = builder.grid;
        this.elevations = builder.elevations;
        this.geometry = builder.geometry;
        this.projection = builder.projection;
        this.units = builder.units;
        this.changeSupport = new PropertyChangeSupport(this);
    }

    /**
     * Initializes a new builder from which parameters to configure the {@link ReachFeature}
     *
     * @return a new {@link ReachFeatureBuilder}
     */
    public static ReachFeatureBuilder builder() {
        return new ReachFeatureBuilder();
    }

    /**
     * Calculates the attributes for this reach.
     *
     * @return a reach object with calculated attributes
     */
    public Reach toReach() {
        // The length comes straight from the geometry's coordinates, so its unit is the
        // projection's linear unit, not the basin's unit system.
        Unit unit = Strings.getLinearUnit(projection);

        // Length
        var reachLength = ReachLengthAttribute.of(geometry.getLength(), unit);

        // Slope
        var longestFlowpathSlope = ReachSlopeBuilder.builder()
                .setGrid(grid)
                .setElevations(elevations)
                .setGeometry(geometry)
                .build()
                .compute();

        var reachRelief = ReachReliefBuilder.builder()
                .setGrid(grid)
                .setElevations(elevations)
                .setGeometry(geometry)
                .build()
                .computeRelief();

        var sinuosity = ReachSinuosityBuilder.builder()
                .setGeometry(geometry)
                .setGrid(grid)
                .build()
                .compute();

        // A null name fails here with IllegalArgumentException, since ReachFeatureBuilder lets it
        // through.
        return Reach.builder()
                .setFid(fid)
                .setName(name)
                .setLength(reachLength)
                .setSlope(longestFlowpathSlope)
                .setRelief(reachRelief)
                .setSinuosity(sinuosity)
                .setUnits(units)
                .build();
    }

    public void addChangeListener(PropertyChangeListener listener) {
        this.changeSupport.addPropertyChangeListener(listener);
    }
}
