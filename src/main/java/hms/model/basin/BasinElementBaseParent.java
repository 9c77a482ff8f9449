/*
 * Base listener registered with a BasinParent in its constructor; detach unregisters at most once
 * and nulls the reference, and subclasses override the empty callbacks.
 */
package hms.model.basin;

public class BasinElementBaseParent
{

    protected BasinParent manager;

    public BasinElementBaseParent(BasinParent um)
    {
        manager = um;
        manager.addListener(this);
    }

    public void detach()
    {
        if (manager != null)
        {
            manager.removeListener(this);
            manager = null;
        }
    }

    public void onUnitAdded(BasinHandlerParent u)
    {
    }

    public void onUnitSystemChanged(int unitSystem)
    {
    }

}
