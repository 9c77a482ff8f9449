package hms.model.blend;

import hms.model.basin.Reservoir;
import hms.model.basin.StructureListenerAdapter;
import hms.model.basin.reservoir.ReservoirEvent;

/**
 * Moves a reservoir adjustment's outflow adjuster to the reservoir's new routing when it changes.
 */
class BaseSeries extends StructureListenerAdapter
{
    private ReservoirAdjustment owner;

    BaseSeries(Reservoir reservoir, ReservoirAdjustment owner)
    {
        super(reservoir);
        this.owner = owner;
    }

    @Override
    public void detach()
    {
        super.detach();
        owner = null;
    }

    @Override
    public void onReservoirChanged(ReservoirEvent event)
    {
        // the owner may already be detached; that is ignored
        if (owner != null)
        {
            owner.updateOutflowAdjuster(event);
        }
    }
}
