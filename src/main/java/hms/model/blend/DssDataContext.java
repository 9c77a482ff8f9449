package hms.model.blend;

import hms.model.basin.ComponentEventAdapter;
import hms.model.basin.Subbasin;
import hms.model.basin.recession.BaseflowMethod;

/**
 * Rebuilds the forecast's initial-baseflow entry of a subbasin when its baseflow method changes.
 */
class DssDataContext extends ComponentEventAdapter
{
    private final Subbasin subbasin;
    private Forecast owner;

    DssDataContext(Subbasin subbasin, Forecast owner)
    {
        super(subbasin);
        this.subbasin = subbasin;
        this.owner = owner;
    }

    @Override
    public void detach()
    {
        super.detach();
        owner = null;
    }

    @Override
    public void onBaseflowMethod(BaseflowMethod method)
    {
        // the owner may already be detached; that is ignored
        if (owner == null)
            return;

        // the old entry goes; a new one is added only for methods that have one
        owner.removeSubbasinModel(subbasin.getName());
        InitialBaseflow entry = owner.createSubbasinModel(subbasin);
        if (entry != null)
        {
            owner.addSubbasinModel(entry);
        }
    }
}
