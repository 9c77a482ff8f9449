package hms.gui.basin;

import hms.model.basin.reservoir.GageRelease;
import hms.model.basin.reservoir.ReservoirDataObserver;

/**
 * Observer that refreshes the target editor's selections whenever the observed reservoir data
 * reports a change.
 */
class BasinModelListener extends ReservoirDataObserver
{
	final GageReleasePanel source;

    /**Public constructor.
     *
     * @param src the editor that owns this observer.
     * @param target the editor refreshed when the observed data changes.
     * @param data the reservoir data being observed.
     */
    public BasinModelListener (GageReleasePanel src, GageReleasePanel target,
                               GageRelease data)
    {
    	super (data);
        source = src;
        this.target = target;
    }
   /**Dereferences the observed reservoir data.
    * Calling this method tells the base class to de-reference its wrapped model, and drops
    * the reference to the target editor.
    */
    @Override
    public void release ()
    {
        // The base class is released first; target is cleared afterwards so later events reach a
        // null target and are swallowed.
        super.release ();
        target=null;
        return;
    }

//-----------------------------------
//Model Events
//-----------------------------------
 @Override
 public void onModelChanged  (String value)
 {
   try
   {
    // Throws once release has cleared target; the catch below turns such late events into no-ops.
    target.selectGage(false);
   }
   catch  (NullPointerException e)		{	}	//Ignore null pointer exceptions.
   return ;
  }
  private GageReleasePanel target;
}
