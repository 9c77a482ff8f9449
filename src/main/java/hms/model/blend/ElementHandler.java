package hms.model.blend;

import hms.model.basin.ComponentEventAdapter;
import hms.model.basin.Subbasin;
import hms.model.basin.recession.BaseflowMethod;

/**
 * Moves an initial-baseflow record's delegate to the subbasin's new baseflow when its method changes.
 */
class ElementHandler extends ComponentEventAdapter
{
    private final Subbasin subbasin;
    private InitialBaseflow owner;

    ElementHandler(Subbasin subbasin, InitialBaseflow owner)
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
        if (owner != null)
        {
            owner.updateBaseflowDelegate(subbasin.getBaseflow());
        }
    }
}
