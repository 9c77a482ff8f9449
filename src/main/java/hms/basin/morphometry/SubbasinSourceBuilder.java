/*
 * Mutable builder for SubbasinSource; setters store each value and return the builder, and build
 * checks the required inputs before the SubbasinSource constructor reads the package-private
 * fields and rasterizes the geometry.
 */
package hms.basin.morphometry;

import javax.measure.spi.SystemOfUnits;

import org.locationtech.jts.geom.Geometry;

import hms.grid.GridDefinition;

public class SubbasinSourceBuilder {
    long fid;
    String name;
    GridDefinition grid;
    float[] elevation;
    byte[] flowDirection;
    byte[] flowAccumulation;
    Geometry geometry;
    /**
     * Passed to the rasterizer and, as a unit name, to the centroid calculation.
     */
    String projection;
    SystemOfUnits unitSystem;

    public SubbasinSourceBuilder setFid(long fid) {
        this.fid = fid;
        return this;
    }

    public SubbasinSourceBuilder setName(String name) {
        this.name = name;
        return this;
    }

    public SubbasinSourceBuilder setGrid(GridDefinition grid) {
        this.grid = grid;
        return this;
    }

    public SubbasinSourceBuilder setElevation(float[] elevation) {
        this.elevation = elevation;
        return this;
    }

    public SubbasinSourceBuilder setFlowDirection(byte[] flowDirection) {
        this.flowDirection = flowDirection;
        return this;
    }

    public SubbasinSourceBuilder setFlowAccumulation(byte[] flowAccumulation) {
        this.flowAccumulation = flowAccumulation;
        return this;
    }

    public SubbasinSourceBuilder setGeometry(Geometry geometry) {
        this.geometry = geometry;
        return this;
    }

    public SubbasinSourceBuilder setProjection(String projection) {
        this.projection = projection;
        return this;
    }

    public SubbasinSourceBuilder setUnitSystem(SystemOfUnits unitSystem) {
        this.unitSystem = unitSystem;
        return this;
    }

    public SubbasinSource build() {
        // Checks run in this order: positive fid, grid present, matching elevation and flow
        // direction lengths, geometry, projection; both arrays must be set, since their lengths
        // are read directly, e.g. 10,000 elevations with 9,999 directions throw
        // IllegalStateException.
        if (fid <= 0L) {
            throw new IllegalArgumentException("Must provide valid FID");
        }
        if (grid == null) {
            throw new IllegalStateException("Grid definition must be provided");
        }

        if (elevation.length != flowDirection.length) {
            throw new IllegalStateException("Mismatched dimensions: elevation data and flow direction data");
        }
        if (geometry == null) {
            throw new IllegalStateException("Geometry must be provided");
        }
        if (projection == null) {
            throw new IllegalStateException("Projection must be provided");
        }
        // Name, flow accumulation and unit system are not checked and pass through as set.
        return new SubbasinSource(this);
    }
}
