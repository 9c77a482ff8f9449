package hms.model.basin.snow;

import hms.model.data.grid.CropGrid;
import hms.model.data.grid.GridModelListener;

/**
 * Binds one initial-state grid to a gridded temperature index snow method: the binding registers
 * with the grid while the method names it, and dispose releases it.
 */
class GridDataBinding extends GridModelListener
{
    GridDataBinding(GriddedTemperatureIndexSnow owner, CropGrid grid)
    {
        super(grid);
    }

    public void dispose()
    {
        detach();
    }
}
