/*
 * Listens for basin model name changes and hands each new name to AbstractBasinPanel.setNameText,
 * which queues the label update on the event thread. detach clears the panel reference. Any later
 * callback then throws NullPointerException, which is caught and ignored.
 */
package hms.gui.basin;

import hms.model.basin.BasinListenerAdapter3;
import hms.model.basin.BasinModel2;

class BasinNameListener5 extends BasinListenerAdapter3
{
    private AbstractBasinPanel panel;
    final AbstractBasinPanel outer;

    public BasinNameListener5(AbstractBasinPanel outer, AbstractBasinPanel panel, BasinModel2 element)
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
