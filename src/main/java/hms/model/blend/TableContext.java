package hms.model.blend;

import hms.model.basin.Reservoir;
import hms.model.basin.StructureListenerAdapter;
import hms.model.basin.reservoir.BasinMethod;

/**
 * Rebuilds the forecast's adjustment entry of a reservoir when its method changes.
 */
class TableContext extends StructureListenerAdapter
{
    private final Reservoir reservoir;
    private Forecast owner;

    TableContext(Reservoir reservoir, Forecast owner)
    {
        super(reservoir);
        this.reservoir = reservoir;
        this.owner = owner;
    }

    @Override
    public void detach()
    {
        super.detach();
        owner = null;
    }

    @Override
    public void onMethod(BasinMethod method)
    {
        // the owner may already be detached; that is ignored
        if (owner == null)
            return;

        // the old entry goes; a new one is added only when the reservoir supports adjustment
        owner.removeReservoirEntry(reservoir.getName());
        ReservoirAdjustment entry = owner.createReservoirEntry(reservoir);
        if (entry != null)
        {
            owner.addReservoirEntry(entry);
        }
    }
}
