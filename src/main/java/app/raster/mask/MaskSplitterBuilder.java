/*
 * Collects the region, flow paths and split point for MaskSplitter. build rejects a missing region
 * or split point, but lets flow paths stay null.
 */
package app.raster.mask;

import hms.hydro.raster.flow.FlowPaths;

public class MaskSplitterBuilder {
    MaskRegion region;
    FlowPaths flowPaths;
    /**
     * Read by the splitter as {x, y} in the region's grid coordinates.
     */
    double[] splitPoint;

    public MaskSplitterBuilder setRegion(MaskRegion region) {
        this.region = region;
        return this;
    }

    public MaskSplitterBuilder setFlowPaths(FlowPaths flowPaths) {
        this.flowPaths = flowPaths;
        return this;
    }

    public MaskSplitterBuilder setSplitPoint(double[] splitPoint) {
        this.splitPoint = splitPoint;
        return this;
    }

    public MaskSplitter build() {
        if (this.region == null) {
            throw new IllegalArgumentException("Mask must be provided");
        }
        if (this.splitPoint == null) {
            throw new IllegalArgumentException("Split point must be provided");
        }
        return new MaskSplitter(this);
    }
}
