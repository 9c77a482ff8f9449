/*
 * A child of the gridded Hargreaves method whose coefficient and time-zone setters take a value
 * and store nothing.
 */
package hms.model.met.radiation.shortwave;

import hms.ParameterValue;
import hms.geo.CoordinateValue;

public class GriddedHargreavesChild extends ShortwaveStub
{
	public GriddedHargreavesChild(GriddedHargreavesMethod method)
	{
		super(method);
	}

	public void setCoefficient(ParameterValue value)
	{
	}

	public void setTimeZone(CoordinateValue value)
	{
	}
}
