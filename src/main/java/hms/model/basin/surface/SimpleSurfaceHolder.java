package hms.model.basin.surface;

import hec.heclib.util.HecDouble;

import hms.model.basin.BasinBase;
import app.grid.GridCell;
import hms.util.FileUtils;

/**
 * Surface module for the simple surface; a gridded simple surface is reduced to a simple one with
 * the values of the basin's grid cell.
 */
public class SimpleSurfaceHolder extends SurfaceHolder {

    public SimpleSurfaceHolder(BasinBase owner) {
        super(owner);
    }

    @Override
    public SurfaceMethod getType() {
        return SurfaceMethod.SIMPLE;
    }

    @Override
    public int setSurface(ComponentSource source, boolean active) {
        int status;
        SurfaceMethod method = source.getMethod();
        switch (method) {
            case SIMPLE -> status = applySimple((StorageBase) source);
            case GRIDDED_SIMPLE -> status = applyGriddedSimple((GriddedSimpleSurface) source);
            default -> throw new IllegalArgumentException("Surface method = " + method);
        }
        surface.setActive(active);
        return status;
    }

    private int applySimple(StorageBase source) {
        // The copy is built once; later calls copy the source's settings into it.
        if (surface == null) {
            surface = new StorageBase(source, source.getBasin());
        } else {
            surface.copyFrom(source);
        }
        return 0;
    }

    /**
     * A new simple surface is built on every call, from the initial storage percent and the
     * capacity at the basin's grid cell.
     */
    private int applyGriddedSimple(GriddedSimpleSurface source) {
        int status = 0;
        if (surface != null) {
            surface.dispose();
        }
        StorageBase simple = new StorageBase(source.getBasin());
        GridCell grid = getBasin().getGridCell();
        double capacity = source.valueAt(grid);
        // An undefined capacity marks failure, but the value is still stored.
        if (!FileUtils.isDefinedValue(capacity))
            status = -1;
        simple.setStorageCapacity(new HecDouble(capacity));
        simple.setInitialPercent(source.getInitialStorage().toHecDouble());
        surface = simple;
        return status;
    }
}
