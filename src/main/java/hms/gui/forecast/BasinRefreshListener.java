package hms.gui.forecast;

import hms.model.basin.BasinAdapter;
import hms.model.basin.BasinModel3;

/**
 * Listener on the basin model that notifies its owning dialog. Registers
 * itself with the model passed at construction; the owner removes it by
 * invoking method <code>unregister()</code>.
 */
class BasinRefreshListener extends BasinAdapter
{
    private ZoneConfigPanel owner;
    final ZoneConfigPanel outer;

    public BasinRefreshListener(ZoneConfigPanel owner, ZoneConfigPanel owningDialog,
			 BasinModel3 model)
    {
	super(model);
	// The first argument becomes outer and the second becomes owner.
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
     * Ties into "run started" events.
     */
    @Override
    public void onRunStarted()
    {
	try
	{
	    // Any run start triggers scheduleClose on the owner.
	    this.owner.scheduleClose();
	}
	catch (NullPointerException npe)
	{
	    // owner may already be released
	}
    }
}
