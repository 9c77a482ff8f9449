package hms.model.basin.surface;

import hms.model.TimeStep;
import hms.model.basin.BasinQuantities;

/**
 * Collects weighted surface excess over the cells of one step and turns it into the surface's
 * average rate.
 */
public class SurfaceAccumulator
{
	final ComponentSource surface;
	double weightedSum;
	double totalWeight;

	protected SurfaceAccumulator(ComponentSource surface)
	{
		this.surface = surface;
	}

	/**
	 * Adds weight only, not excess.
	 */
	void accumulate(BasinQuantities basinQuantities)
	{
		double weight = basinQuantities.getWeight();
		totalWeight += weight;
	}

	void prepare(TimeStep timeStep)
	{
	}

	void reset()
	{
		totalWeight = 0.0;
		weightedSum = 0.0;
	}

	void accumulateWeighted(BasinQuantities basinQuantities)
	{
		double weight = basinQuantities.getWeight();
		totalWeight += weight;
		weightedSum += basinQuantities.getSurfaceExcess() * weight;
	}

	/**
	 * totalWeight must be nonzero here. A zero weight makes the double division NaN or infinite,
	 * and that value is written to the series.
	 */
	void apply(TimeStep timeStep)
	{
		surface.setAverageRate( weightedSum / totalWeight );
		surface.getPrecipExcessSeries().setValueAfter(timeStep, surface.getAverageRate() );
	}	
}
