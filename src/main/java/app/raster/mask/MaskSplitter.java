package app.raster.mask;

import hms.grid.GridDefinition;
import hms.hydro.raster.flow.FlowPaths;

import java.util.Set;

/**
 * Splits a mask region into the cells upstream of a split point and the remaining cells of the mask.
 */
public class MaskSplitter {
    private final MaskRegion region;
    private final FlowPaths flowPaths;
    private final double[] splitPoint;
    private final GridDefinition grid;

    MaskSplitter(MaskSplitterBuilder builder) {
        this.region = builder.region;
        this.flowPaths = builder.flowPaths;
        this.splitPoint = builder.splitPoint;
        this.grid = region.getGrid();
    }

    public static MaskSplitterBuilder builder() {
        return new MaskSplitterBuilder();
    }

    /**
     * Splits the mask and returns two regions: upstream of the split point and the rest of the mask.
     * If the split point lies outside the grid this method returns an empty array.
     *
     * @return the resulting regions
     */
    public MaskRegion[] split() {
        double x = this.splitPoint[0];
        double y = this.splitPoint[1];
        // A split point outside the grid gives an empty array rather than two regions.
        if (this.grid.indexOf(x, y) < 0) return new MaskRegion[] {};

        // Upstream indices are assumed to be valid cell indices of this grid; an out-of-range
        // index throws.
        Set<Integer> upstream = this.flowPaths.upstreamCells(x, y);
        byte[] mask = this.region.getMask();
        byte[] upstreamMask = new byte[mask.length];
        // Upstream cells are not clipped to the region, so the upstream mask can extend past the
        // original mask.
        upstream.forEach(i -> upstreamMask[i] = 1);
        byte[] downstreamMask = new byte[mask.length];
        // Downstream keeps masked cells that are not upstream of the split point.
        for (int i = 0; i < mask.length; i++) {
            if (mask[i] == 1 && upstreamMask[i] == 0) {
                downstreamMask[i] = 1;
            }
        }

        MaskRegion upstreamMaskRegion = MaskRegion.builder().setGrid(grid).setMask(upstreamMask).build();
        MaskRegion downstreamMaskRegion = MaskRegion.builder().setGrid(grid).setMask(downstreamMask).build();

        return new MaskRegion[] { upstreamMaskRegion, downstreamMaskRegion };
    }
}
