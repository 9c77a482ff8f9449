/*
 * Abstract callbacks for basin and time step additions, removals and clearing; being
 * package-private, they can only be implemented within this package.
 */
package hms.model.met.gage;

import hms.model.TimeStep;
import hms.model.basin.BasinQuantities;

public abstract class GageUpdateListener 
{
	protected GageUpdateListener()
	{
		super();
	}
	
	abstract void onBasinAdded(BasinQuantities quantities);
	abstract void onUnitAdded(TimeStep u);
	abstract void onClear();
	abstract void onBasinRemoved(BasinQuantities quantities);
	abstract void onUnitRemoved(TimeStep u);
}
