/*
 * Relays events from a precipitation gage context to a ComputeOptions, but only while that context
 * is active. Added, removed, renamed and retyped gages, and gages whose data changed, make the
 * owner run updateAll. A status change only calls notifyListenersChanged. detach detaches the
 * observer and then drops its reference to the owner.
 */
package hms.model.met.gridded;

import hms.model.data.DataSeriesModel;
import hms.model.data.DataContext;
import hms.model.data.PrecipGageObserver;

class InverseDistanceListener
   extends PrecipGageObserver
{
    private ComputeOptions owner;

    public InverseDistanceListener(ComputeOptions parent, DataContext context)
    {
        super(context);
        owner = parent;
    }

    @Override
    public void detach()
    {
        super.detach();
        owner = null;
    }

    @Override
    public void onGageRemoved(DataSeriesModel item)
    {
        if (getContext().isActive())
            owner.updateAll();
    }

    @Override
    public void onGageAdded(DataSeriesModel item)
    {
        if (getContext().isActive())
            owner.updateAll();
    }

    @Override
    public void onStatusChanged(DataSeriesModel item)
    {
        if (getContext().isActive())
            owner.notifyListenersChanged();
    }

    @Override
    public void onDataChanged(DataSeriesModel item)
    {
        if (getContext().isActive())
            owner.updateAll();
    }

    @Override
    public void onTypeChanged(DataSeriesModel item)
    {
        if (getContext().isActive())
            owner.updateAll();
    }

    @Override
    public void onNameChanged(DataSeriesModel item)
    {
        if (getContext().isActive())
            owner.updateAll();
    }
}
