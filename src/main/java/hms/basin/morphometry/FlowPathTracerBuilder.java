/*
 * Collects the grid definition, valid mask, flow-direction codes and elevations that the
 * FlowPathTracer constructor copies out, and returns this from each setter so calls can be chained
 * before build.
 */
package hms.basin.morphometry;

import hms.grid.GridDefinition;

/**
 * A builder class for the {@link FlowPathTracer} object.
 */
public class FlowPathTracerBuilder {
    GridDefinition grid;
    byte[] flowDirection;
    byte[] validMask;
    float[] elevations;

    public FlowPathTracerBuilder setGrid(GridDefinition grid) {
        this.grid = grid;
        return this;
    }

    public FlowPathTracerBuilder setValidMask(byte[] validMask) {
        this.validMask = validMask;
        return this;
    }

    public FlowPathTracerBuilder setFlowDirection(byte[] flowDirection) {
        this.flowDirection = flowDirection;
        return this;
    }

    public FlowPathTracerBuilder setElevations(float[] elevations) {
        this.elevations = elevations;
        return this;
    }

    /**
     * The grid must be set before this call, because the tracer constructor immediately reads its
     * origin, cell size, shape and CRS.
     */
    public FlowPathTracer build() {
        return new FlowPathTracer(this);
    }
}
