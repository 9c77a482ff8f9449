package hms.gui.basin;

import hms.model.basin.reservoir.DamSeepage;
import hms.model.basin.reservoir.DamSeepageListener;

/**
 * Watches the tabular seepage data and schedules a refresh of whichever choice list changed.
 */
class BasinDataObserver extends DamSeepageListener
{
    final BasinElementEditor owner;

	/**Public constructor.
     *
     * @param src the editor that owns this observer.
     * @param target the editor whose inflow and outflow choices are refreshed.
     * @param node the tabular dam seepage data being observed.
     */
    public BasinDataObserver (BasinElementEditor src, BasinElementEditor target,
                               DamSeepage node)
    {
    	super (node);
        owner = src;
        this.target = target;
    }
   /**Dereferences the observed tabular dam seepage data.
    * Calling this method tells the base class to de-reference its wrapped model, and drops
    * the reference to the target editor.
    */
    @Override
    public void release ()
    {
        // Clearing target after the base release makes later events hit a null target and be
        // swallowed.
        super.release ();
        target = null;
        return;
    }

//-----------------------------------
//Model Events
//-----------------------------------
	/**
 	 * Schedules a refresh of the outflow choices.
  	 *
     * @param name not used in this implementation.
 	 */
	@Override
	public void onOutflowNameChanged  (String name)
	{
		try		//Ignore null pointer exceptions.
        {
          // Only the outflow list is refreshed; the inflow list is left alone.
          target.scheduleOutflowRefresh ();
        }
		catch (NullPointerException e)		{ }
		return ;
	}

	/**
	 * Schedules a refresh of the inflow choices.
 	 *
     * @param name not used in this implementation.
 	 */
	@Override
	public void onInflowNameChanged  (String name)
	{
		try		//Ignore null pointer exceptions.
        {
			// Only the inflow list is refreshed; the outflow list is left alone.
			target.scheduleInflowRefresh ();
        }
		catch (NullPointerException e)		{ }
		return ;
	}
	private BasinElementEditor target;
}
