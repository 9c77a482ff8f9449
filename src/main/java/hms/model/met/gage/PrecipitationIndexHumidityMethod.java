/*
 * Accumulates basin area and area-weighted baseflow, then writes their ratio into the owning
 * element's humidity series at a given time. onClear resets both sums.
 */
package hms.model.met.gage;

import hms.model.TimeStep;
import hms.model.basin.BasinQuantities;

class PrecipitationIndexHumidityMethod extends GageUpdateListener
{
	final PrecipitationIndexHumidityElement element;
	
	private double sum;
	
	private double weightedSum;
	
	PrecipitationIndexHumidityMethod(PrecipitationIndexHumidityElement owner)
	{
		super();
		element = owner;
	}

	@Override
	void onBasinAdded(BasinQuantities basin) {}

	@Override
	void onUnitAdded(TimeStep time) {}
	
	@Override
	void onClear()
	{
		sum = 0;
		weightedSum = 0;
	}
	
	@Override
	void onBasinRemoved(BasinQuantities results)
	{
		double area = results.getArea();
		sum += area;
		// area-weighted accumulation
		weightedSum += results.getBaseflowOut() * area;
	}

	@Override
	void onUnitRemoved(TimeStep time)
	{
		// Example: areas 2 and 3 with baseflows 10 and 20 give 80 / 5 = 16. With no basins added
		// since onClear, 0 / 0 gives NaN.
		double average = weightedSum / sum;
		
		element.getHumiditySeries().setValueAfter(time, average);
	}	
}
