package hms.model.basin.snow;

import hms.model.data.grid.CropGrid;
import hms.model.data.grid.GridModelListener;

/**
 * Binds one initial-condition grid to a snow model: the binding registers with the grid while
 * the model names it, and unbind releases it.
 */
class GridBinding extends GridModelListener
{
    GridBinding(SnowModel2 owner, CropGrid grid)
    {
        super(grid);
    }

    void unbind()
    {
        detach();
    }
}
