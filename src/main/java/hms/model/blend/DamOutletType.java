package hms.model.blend;

import hms.model.data.grid.CropGrid;
import hms.model.data.grid.DataListener;
import hms.model.data.grid.DataSetCollection;

/**
 * Passes grid renames on to the forecast.
 */
class DamOutletType extends DataListener
{
    private Forecast owner;

    DamOutletType(DataSetCollection grids, Forecast owner)
    {
        super(grids);
        this.owner = owner;
    }

    @Override
    public void detach()
    {
        super.detach();
        owner = null;
    }

    @Override
    public void onGridRenamed(String oldName, CropGrid grid)
    {
        // the owner may already be detached; that is ignored
        if (owner != null)
        {
            owner.onMeasureChange(oldName, grid.getName(), grid.getType());
        }
    }
}
