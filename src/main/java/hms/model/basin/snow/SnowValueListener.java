package hms.model.basin.snow;

import hec.heclib.util.HecTime;

import hms.model.data.entry.DataSourceFactory;
import hms.model.data.grid.CropGrid;
import hms.model.data.grid.GridModelListener;

/**
 * Refreshes the owner's grids whenever the watched grid changes.
 */
class SnowValueListener extends GridModelListener
{
    /**
     * Cleared by release; a later grid event would then throw NullPointerException.
     */
    private GriddedEnergyBudgetSnow owner;

    public SnowValueListener(GriddedEnergyBudgetSnow o, CropGrid cg)
    {
        super(cg);
        owner = o;
    }

    @Override
    public void release()
    {
        super.release();
        owner = null;
    }

    /**
     * Any change, removal or rename of the watched grid triggers a full refresh of the owner's
     * grids.
     */
    @Override
    public void onModified(HecTime time)
    {
        owner.refreshGrids();
    }

    @Override
    public void onChange(DataSourceFactory window)
    {
        owner.refreshGrids();
    }

    @Override
    public void onNameChanged(String gridName)
    {
        owner.refreshGrids();
    }

}
