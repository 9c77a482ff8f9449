/*
 * Watches a diversion element and forwards every property change to the panel's onNameChanged,
 * whatever the event name. It passes param as the new name and ignores eventName. After detach the
 * panel is null, and callbacks fall into a NullPointerException that is caught and ignored.
 */
package hms.gui.basin;

import hms.model.basin.BasinVisitor;
import hms.model.basin.Diversion;

public class BasinEventListener extends BasinVisitor
{
    private AbstractBasinPanel panel;
    final AbstractBasinPanel outer;

    public BasinEventListener(AbstractBasinPanel outer, AbstractBasinPanel panel, Diversion element)
    {
        super(element);
        this.outer = outer;
        this.panel = panel;
    }
    
    /**
     * @see hms.model.basin.BasinVisitor#detach()
     */
    @Override
    public void detach()
    {
        super.detach();
        this.panel = null;
    }

    /**
     * @see hms.model.basin.BasinVisitor#onNamedEvent(java.lang.String, java.lang.String)
     */
    @Override
    public void onPropertyChanged(final String eventName, final String param)
    {
        try
        {
            this.panel.onNameChanged(param);
        }
        catch(NullPointerException e)
        {
            // We're disposed, ignore
        }
    }
}
