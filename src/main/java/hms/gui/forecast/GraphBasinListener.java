package hms.gui.forecast;

import hms.model.basin.BasinAdapter;
import hms.model.basin.BasinModel3;

/**
 * Listener on the basin model that notifies its owning dialog. Registers
 * itself with the model passed at construction; the owner removes it by
 * invoking method <code>unregister()</code>.
 */
class GraphBasinListener extends BasinAdapter
{
    private GraphDialog owner;
    final GraphDialog outer;

    public GraphBasinListener(GraphDialog owner, GraphDialog owningDialog,
			 BasinModel3 model)
    {
	super(model);
	this.outer = owner;
	// The first argument becomes outer and the second becomes owner.
	this.owner = owningDialog;
    }

    /**
     * Unregisters its listener.
     */
    @Override
    public void unregister()
    {
	super.unregister();
	// Clearing owner makes late run events fall into the NullPointerException handler.
	this.owner = null;
    }

    /**
     * Ties into "run started" events.
     */
    @Override
    public void onRunStarted()
    {
	try
	{
	    // Any run start closes the dialog.
	    this.owner.scheduleClose();
	}
	catch (NullPointerException npe)
	{
	    // owner may already be released
	}
    }
}
