package hms.model.met.gage;

import hms.model.data.grid.TimeStamp;
import hms.model.met.MetModel;

/**
 * Grid dew point method that takes its grid data from the owning element's interpolated series.
 */
class InterpolatedDewPointMethod extends DewPointGridMethod
{
	//-------------------
	// Member Variables
	//-------------------
	
	final InterpolatedDewPointElement owner;
	
	// -------------------
	//  Constructors
	// -------------------
	
	public InterpolatedDewPointMethod(InterpolatedDewPointElement owner, MetModel model)
	{
		super(model);
		this.owner = owner;
	}
	
	// -------------------
	//  Class Methods
	// -------------------
	
	/**
	 * Supplies the owner's interpolated series as the grid data.
	 */
	@Override
	TimeStamp getGridDataSet()
	{
		// Reads the series at call time, so it follows the owner's current grid.
		return owner.getSeries();
	}
}
