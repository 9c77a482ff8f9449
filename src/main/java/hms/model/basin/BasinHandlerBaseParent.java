/*
 * Base listener registered with one BasinHandlerParent at construction; detach unregisters at most
 * once, and subclasses override the empty name and change callbacks.
 */
package hms.model.basin;

public class BasinHandlerBaseParent
{

    protected BasinHandlerParent unit;

    public BasinHandlerBaseParent(BasinHandlerParent u)
    {
        unit = u;
        unit.addListener(this);
    }

    public void detach()
    {
        if (unit != null)
        {
            unit.removeListener(this);
            unit = null;
        }
    }

    public void onNameChanged(String n)
    {
    }

    public void onChanged()
    {
    }
}
