/*
 * Collects the inputs for one ReachFeature and checks them in build; the feature's constructor
 * copies the fields directly from this builder.
 */
package hms.basin.morphometry;

import javax.measure.spi.SystemOfUnits;

import hms.grid.GridDefinition;
import org.locationtech.jts.geom.Geometry;

/**
 * A builder class for {@link ReachFeature}
 */
public class ReachFeatureBuilder {
    long fid;
    String name;
    GridDefinition grid;
    float[] elevations;
    Geometry geometry;
    /**
     * Projection text, passed by ReachFeature.toReach to Strings.getLinearUnit to pick the length
     * unit.
     */
    String projection;
    SystemOfUnits units;

    public ReachFeatureBuilder setFid(long fid) {
        this.fid = fid;
        return this;
    }

    public ReachFeatureBuilder setName(String name) {
        this.name = name;
        return this;
    }

    public ReachFeatureBuilder setGrid(GridDefinition grid) {
        this.grid = grid;
        return this;
    }

    public ReachFeatureBuilder setElevations(float[] elevations) {
        this.elevations = elevations;
        return this;
    }

    public ReachFeatureBuilder setGeometry(Geometry geometry) {
        this.geometry = geometry;
        return this;
    }

    public ReachFeatureBuilder setProjection(String projection) {
        this.projection = projection;
        return this;
    }

    public ReachFeatureBuilder setUnits(SystemOfUnits units) {
        this.units = units;
        return this;
    }

    /**
     * An FID of zero or less throws IllegalArgumentException, while a missing grid, geometry or
     * projection throws IllegalStateException. Name, elevations and units are not checked, so a
     * null name only fails later, when toReach builds the Reach.
     */
    public ReachFeature build() {
        if (this.fid <= 0) {
            throw new IllegalArgumentException("Must provide valid FID");
        }
        if (this.grid == null) {
            throw new IllegalStateException("Grid definition must be provided");
        }
        if (this.geometry == null) {
            throw new IllegalStateException("Geometry must be provided");
        }
        if (this.projection == null) {
            throw new IllegalStateException("Projection must be provided");
        }

        return new ReachFeature(this);
    }
}
