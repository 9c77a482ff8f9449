package hms.model.met.gage;

import hms.model.data.grid.TimeStamp;
import hms.model.met.MetModel;

/**
 * Grid humidity method that reads the controller's interpolated series.
 */
class InterpolatedHumidityMethod extends HumidityGrid
{
	//-------------------
	// Member Variables
	//-------------------
	
	final InterpolatedHumidityController owner;
	
	// -------------------
	//  Constructors
	// -------------------
	
	InterpolatedHumidityMethod(InterpolatedHumidityController owner,
							   MetModel model)
	{
		super(model);
		this.owner = owner;
	}

	// -------------------
	//  Class Methods
	// -------------------

	@Override
	TimeStamp findGridData()
	{
		// Reads the owner's series at call time.
		return owner.getSeries();
	}
}
