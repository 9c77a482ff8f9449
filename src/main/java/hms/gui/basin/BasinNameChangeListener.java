/*
 * Listens for basin model name changes and hands each new name to
 * BasinRegionPanelBase.setNameText, which queues the label update on the event thread. detach
 * clears the panel reference. Any later callback then throws NullPointerException, which is caught
 * and ignored.
 */
package hms.gui.basin;

import hms.model.basin.BasinListenerAdapter3;
import hms.model.basin.BasinModel2;

class BasinNameChangeListener extends BasinListenerAdapter3
{
    private BasinRegionPanelBase panel;
    final BasinRegionPanelBase outer;

    public BasinNameChangeListener(BasinRegionPanelBase outer, BasinRegionPanelBase panel, BasinModel2 element)
    {
        super(element);
        this.outer = outer;
        this.panel = panel;
    }
    
    /**
     * @see hms.model.basin.BasinListenerAdapter3#detach()
     */
    @Override
    public void detach()
    {
        super.detach();
        this.panel = null;
    }

    /**
     * @see hms.model.basin.BasinListenerAdapter3#onNameChanged(java.lang.String)
     */
    @Override
    public void onNameChanged(final String newName)
    {
        try
        {
            this.panel.setNameText(newName);
        }
        catch(NullPointerException e)
        {
            // We're disposed, ignore
        }
    }
}
