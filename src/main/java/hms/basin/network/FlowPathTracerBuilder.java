/*
 * Collects the rasters and grid definition for a FlowPathTracer, whose constructor reads these
 * package-private fields directly. build throws IllegalArgumentException when the stream raster,
 * the flow-direction raster or the grid is missing; the elevation raster is not checked.
 */
package hms.basin.network;

import hms.grid.GridDefinition;

public class FlowPathTracerBuilder {

    /**
     * These rasters are given unpadded, sized to the grid's columns and rows. The tracer adds the
     * one-cell border itself.
     */
    byte[] streamRaster;
    byte[] flowDirectionRaster;
    double[] elevationRaster;
    GridDefinition grid;

    public FlowPathTracerBuilder withStreamRaster(byte[] streamRaster) {
        this.streamRaster = streamRaster;
        return this;
    }

    public FlowPathTracerBuilder withFlowDirectionRaster(byte[] raster) {
        this.flowDirectionRaster = raster;
        return this;
    }

    public FlowPathTracerBuilder withElevationRaster(double[] raster) {
        this.elevationRaster = raster;
        return this;
    }

    public FlowPathTracerBuilder withGrid(GridDefinition grid) {
        this.grid = grid;
        return this;
    }

    public FlowPathTracer build() {
        if (this.streamRaster == null) {
            throw new IllegalArgumentException("Stream binary raster must be provided");
        }
        if (this.flowDirectionRaster == null) {
            throw new IllegalArgumentException("Flow direction raster must be provided");
        }
        if (this.grid == null) {
            throw new IllegalArgumentException("Grid definition must be provided");
        }
        return new FlowPathTracer(this);
    }

}
