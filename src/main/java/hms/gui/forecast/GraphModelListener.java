package hms.gui.forecast;

import hms.model.basin.BasinElement2;
import hms.model.basin.BasinListenerAdapter3;
import hms.model.basin.BasinModel2;

/**
 * Listener on the basin model data that notifies its owning dialog. Registers
 * itself with the model passed at construction; the owner removes it by
 * invoking method <code>unregister()</code>.
 */
class GraphModelListener extends BasinListenerAdapter3
{
    private GraphDialog owner;
    final GraphDialog outer;

    public GraphModelListener(GraphDialog owner, GraphDialog owningDialog,
			 BasinModel2 model)
    {
	super(model);
	this.outer = owner;
	this.owner = owningDialog;
    }

    /**
     * Unregisters its listener.
     */
    @Override
    public void unregister()
    {
	super.unregister();
	// Later callbacks then hit a null owner and are swallowed.
	this.owner = null;
    }

    /**
     * Listens for element removal notifications. Owning window ignores any
     * element removal events that do not affect its target element
     */
    @Override
    public void onElementRemoved(BasinElement2 model)
    {
	try
	{
	    // Only a non-suppressed removal of this dialog's own element closes it. After close,
	    // element is null, and the resulting NullPointerException is caught.
	    if (this.outer.element.equals(model) && (model.isSuppressed() == false))
	    {
		// our element is gone--spawn a close
		this.owner.scheduleClose();
	    }
	}
	catch (NullPointerException npe)
	{
	    // this exception *does* occur
	}
    }
}
