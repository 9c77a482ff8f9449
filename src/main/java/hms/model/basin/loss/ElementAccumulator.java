/*
 * Extends the base accumulator with weighted sums of loss storage, loss outflow and deep capacity
 * for a gridded deficit-constant element, and writes their weighted averages into that element's
 * output series. Each hook calls the base first and then adds or writes its own values. reset must
 * run between blocks, or the sums carry over into the next one.
 */
package hms.model.basin.loss;

import hms.model.TimeStep;
import hms.model.basin.BasinQuantities;

class ElementAccumulator extends BasinAccumulatorBase
	{
	final GriddedDeficitConstant gridded;

	double lossOutflowSum;
	double deepCapacitySum;
	double lossStorageSum;

	public ElementAccumulator(GriddedDeficitConstant basin)
		{
		super(basin);
		gridded = basin;

		}

	@Override
	protected void addInterval(BasinQuantities values)
		{
		// The interval sums leave out deep capacity; only accumulate adds it, for finishAverage to
		// use.
		super.addInterval(values);
		double weight = values.getWeight();
		lossStorageSum += (values.getLossStorage() * weight);
		lossOutflowSum += (values.getLossOutflow() * weight);
		}

	@Override
	protected void skipUnit(TimeStep block)
		{
		super.skipUnit(block);
		// The averages divide by the inherited weightSum. For example, storage 2.0 at weight 0.25
		// and 4.0 at weight 0.75, with weightSum 1.0, gives 3.5.
		gridded.getMoistureDeficitSeries().setIntervalValue(block, (lossStorageSum / weightSum));
		gridded.getSaturationFractionSeries().setIntervalValue(block, (lossOutflowSum / weightSum));
		}

	@Override
	protected void reset()
		{
		super.reset();
		lossStorageSum = 0.0;
		lossOutflowSum = 0.0;
		deepCapacitySum = 0.0;
		}

	@Override
	protected void accumulate(BasinQuantities values)
		{
		super.accumulate(values);
		double weight = values.getWeight();
		lossStorageSum += (values.getLossStorage() * weight);
		lossOutflowSum += (values.getLossOutflow() * weight);
		deepCapacitySum += (values.getDeepCapacity() * weight);
		}

	@Override
	protected void finishAverage(TimeStep block)
		{
		super.finishAverage(block);
		gridded.getSoilPercolationSeries().setAverageValue(block, (deepCapacitySum / weightSum));
		gridded.getSaturationFractionSeries().setAverageValue(block, (lossOutflowSum / weightSum));
		gridded.getMoistureDeficitSeries().setAverageValue(block, (lossStorageSum / weightSum));
		}

	}
