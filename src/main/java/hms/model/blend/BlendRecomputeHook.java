package hms.model.blend;

import hms.model.basin.ElementRegistry;

/** Refreshes the forecast when elements are reordered or moved. */
class BlendRecomputeHook
    extends hms.model.basin.ElementListener
{
    /**
     * Set to null on detach; events that arrive after that are ignored.
     */
    private Forecast owner;

    public BlendRecomputeHook(ElementRegistry registry, Forecast owner)
    {
        super(registry);
        this.owner = owner;
    }

    @Override
    public void detach()
    {
        super.detach();
        owner = null;
    }

    @Override
    public void onReordered()
    {
        // the owner may already be detached; that is ignored
        try
        {
            owner.clearBasinCache();
            owner.loadDssRecords(false);
        }
        catch (NullPointerException e)
        {
        }
    }

    @Override
    public void onElementsMoved(int before, int after, int displacement)
    {
        // the owner may already be detached; that is ignored
        try
        {
            owner.clearBasinCache();
            owner.loadDssRecords(false);
        }
        catch (NullPointerException e)
        {
        }
    }
}
