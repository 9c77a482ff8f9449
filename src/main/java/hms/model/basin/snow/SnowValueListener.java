package hms.model.basin.snow;

import hms.model.data.grid.CropGrid;
import hms.model.data.grid.GridListener;

/**
 * Refreshes the owner's grids whenever the watched grid changes.
 */
class SnowValueListener extends GridListener
{
    /**
     * Cleared by dispose; a later grid event would then throw NullPointerException.
     */
    private GriddedEnergyBudgetSnow owner;

    public SnowValueListener(GriddedEnergyBudgetSnow o, CropGrid cg)
    {
        super(cg);
        owner = o;
    }

    @Override
    public void dispose()
    {
        super.dispose();
        owner = null;
    }

    /**
     * Any change, removal or rename of the watched grid triggers a full refresh of the owner's
     * grids.
     */
    @Override
    public void gridChanged(String gridName)
    {
        owner.refreshGrids();
    }

    @Override
    public void gridRemoved(String gridName)
    {
        owner.refreshGrids();
    }

    @Override
    public void gridRenamed(String oldGridName, String newGridName)
    {
        owner.refreshGrids();
    }

}
