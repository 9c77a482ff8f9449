package hms.model.met.gridded;

import hec.heclib.dss.HecDataConversion;

import hms.model.TimeStep;
import hms.model.basin.BasinQuantities;
import hms.model.data.SimulationTimeSeries;

/**
 * Accumulates weighted subbasin values and writes their average to the basin series.
 */
public class BasinPrecipAccumulator
{

	/** The total weight. */
	protected double totalWeight;

	/** The weighted total. */
	protected double weightedTotal;

	/** The conversion factor. */
	private final double conversionFactor;

	/** The owner. */
	final PrecipEvent owner;

	/**
	 * Instantiates a new basin precip accumulator.
	 *
	 * @param parent the parent
	 */
	protected BasinPrecipAccumulator( PrecipEvent parent )
	{
		this.owner = parent;

		this.conversionFactor = HecDataConversion.conversionFactor( 101, 201 );
	}

	/**
	 * Adds the weight.
	 *
	 * @param basinContribution the basin contribution
	 */
	void addWeight( BasinQuantities basinContribution )
	{
		// This adds weight only. A contribution also passed to addWeightedValue is counted twice
		// in totalWeight.
		this.totalWeight += basinContribution.getWeight();
	}

	/**
	 * On time step.
	 *
	 * @param t the time step
	 */
	void onTimeStep( TimeStep t )
	{
	}

	/**
	 * Reset.
	 */
	void reset()
	{
		// Totals add up across calls, so reset is needed before each new average.
		totalWeight = 0.0;
		weightedTotal = 0.0;
	}

	/**
	 * Adds the weighted value.
	 *
	 * @param basinContribution the basin contribution
	 */
	void addWeightedValue( BasinQuantities basinContribution )
	{
		double weight = basinContribution.getWeight();
		totalWeight += weight;
		// A grid cell holds its precipitation; other contributions give it through their met values.
		double valueAt = (basinContribution instanceof hms.model.basin.BasinBase cell) ? cell.getPrecipitation()
			: ((hms.model.basin.MetProvider) basinContribution).getMet().getPrecipitation();
		weightedTotal += valueAt * weight;
	}

	/**
	 * Apply average.
	 *
	 * @param t the t
	 */
	void applyAverage( TimeStep t )
	{

		SimulationTimeSeries basinTs = owner.getBasin().getPrecipSeries();

		if( basinTs.getUnitSystem() == 1 )
		{
			// Weights 2 and 3 with values 10 and 20 give 80 / 5 = 16. With no weight, the double
			// division yields NaN or infinity, not an exception.
			basinTs.setValueAfter( t, conversionFactor * weightedTotal / totalWeight );
		}
		else
		{
			basinTs.setValueAfter( t, weightedTotal / totalWeight );
		}
	}

}
