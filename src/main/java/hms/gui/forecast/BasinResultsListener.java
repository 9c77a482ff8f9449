package hms.gui.forecast;

import hms.model.basin.BasinElement2;
import hms.model.basin.BasinListenerAdapter3;
import hms.model.basin.BasinModel2;

/**
 * Listener on the basin model data that notifies its owning dialog. Registers
 * itself with the model passed at construction; the owner removes it by
 * invoking method <code>unregister()</code>.
 */
class BasinResultsListener extends BasinListenerAdapter3
{
    private ZoneConfigPanel owner;
    final ZoneConfigPanel outer;

    /**
     * The first argument is stored as outer and the second as owner. Only owner is cleared on
     * unregister.
     */
    public BasinResultsListener(ZoneConfigPanel owner, ZoneConfigPanel owningDialog,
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
	// After this, calls through owner throw NullPointerException, and the handlers below catch it.
	this.owner = null;
    }

    /**
     * Listens for element removal notifications and closes the owning dialog
     * when its element is removed.
     *
     * @param model The element that has been removed.
     */
    @Override
    public void onBasinRemoved(BasinElement2 model)
    {
	try
	{
	    // Removals of suppressed elements are ignored.
	    if (this.outer.basinData.equals(model) && (model.isSuppressed() == false))
	    {
		this.owner.scheduleClose();
	    }
	}
	catch (NullPointerException npe)
	{
	    // this exception *does* occur
	}
    }

    /**
     * Intercepts index changing events and passes them to the owning dialog.
     */
    @Override
    public void onIndexChanged(int index)
    {
	try
	{
	    // Every index change triggers applyChanges on the owner.
	    this.owner.applyChanges();
	}
	catch (NullPointerException npe)
	{
	    // owner may already be released
	}
    }
}
