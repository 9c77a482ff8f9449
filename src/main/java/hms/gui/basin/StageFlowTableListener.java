package hms.gui.basin;

import hms.model.data.PairedData;
import hms.model.data.PairedDataContainer2;
import hms.model.data.PairedDataListener;
import hms.model.data.PairedDataType;

/**
 * Listens to the paired data store and refreshes both choice lists whenever a stage-flow table is
 * added, removed or renamed.
 */
class StageFlowTableListener extends PairedDataListener
{
	final BasinElementEditor owner;

	/**Public constructor.
     *
     * @param src the editor that owns this listener.
     * @param target the editor whose inflow and outflow choices are refreshed.
     * @param e the paired data container being observed.
     */
    public StageFlowTableListener (BasinElementEditor src, BasinElementEditor target,
                               PairedDataContainer2 e)
    {
    	super (e);
        owner = src;
        this.target = target;
    }
   /**Dereferences the observed paired data container.
    * Calling this method tells the base class to de-reference its wrapped model, and drops
    * the reference to the target editor.
    */
    @Override
    public void refresh ()
    {
        // This override of refresh serves as the release step: the editor calls it on dispose, and
        // target is nulled after the base call.
        super.refresh ();
        target = null;
        return;
    }

//-----------------------------------
//Model Events
//-----------------------------------
	/**
 	 * Called when paired data is added; refreshes the choices if it is a stage-flow table.
  	 *
     * @param pd the PairedData object added.
 	 */
	@Override
	public void onPairedDataAdded (PairedData pd)
	{
		try		//Ignore null pointer exceptions.
        {
          // Other paired data types are ignored. After refresh has cleared target, the call throws
          // and the catch drops the event.
          if  (pd.getType ().equals (PairedDataType.STAGE_FLOW_TABLE))
          {
              target.scheduleInflowRefresh ();
              target.scheduleOutflowRefresh ();
          }
        }
		catch (NullPointerException e)		{ }
		return ;
	}

	/**
	 * Called when paired data is removed; refreshes the choices if it is a stage-flow table.
 	 *
     * @param pd the PairedData object removed.
 	 */
	@Override
	public void onPairedDataRemoved  (PairedData pd)
	{
		try		//Ignore null pointer exceptions.
        {
			// A removed table must leave both lists, and a selection that pointed at it falls back
			// to "none".
			if  (pd.getType ().equals (PairedDataType.STAGE_FLOW_TABLE))
			{
				target.scheduleInflowRefresh ();
				target.scheduleOutflowRefresh ();
			}
        }
		catch (NullPointerException e)	{		}
		return ;
	}

	/**
	 * Called when paired data is renamed; refreshes the choices if it is a stage-flow table.
 	 *
 	 * @param oldName not used in this implementation.
     * @param pd the PairedData object renamed.
 	 */
	@Override
	public void onPairedDataRenamed (String oldName, PairedData pd)
	{
		try		//Ignore null pointer exceptions.
        {
			// The new name is read from the registry during the refresh, so oldName is not needed.
			if  (pd.getType ().equals (PairedDataType.STAGE_FLOW_TABLE))
			{
				target.scheduleInflowRefresh ();
				target.scheduleOutflowRefresh ();
			}
		}
		catch (NullPointerException e)	 { }
		return ;
	}
	private BasinElementEditor target;
}
