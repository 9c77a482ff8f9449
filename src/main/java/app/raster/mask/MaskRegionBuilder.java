package app.raster.mask;

import hms.grid.GridDefinition;

/**
 * Mask region builder.
 * <p>
 * Provides builder pattern for class {@link MaskRegion}.
 */
public class MaskRegionBuilder {
    GridDefinition grid;
    byte[] mask;

    public MaskRegionBuilder setGrid(GridDefinition grid) {
        this.grid = grid;
        return this;
    }

    public MaskRegionBuilder setMask(byte[] mask) {
        this.mask = mask;
        return this;
    }

    public MaskRegion build() {
        return new MaskRegion(this);
    }
}
