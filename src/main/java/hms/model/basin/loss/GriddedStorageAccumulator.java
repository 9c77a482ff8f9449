/*
 * Gathers weighted loss and groundwater quantities over a time step and writes their weighted
 * means into the account's output series. The addInterval and skipUnit pair handles the storage
 * quantities and writes them with setValue. The accumulate and finishAverage pair also sums deep
 * capacity and the upper and lower layer values, and writes everything with setAverage. Every sum
 * is divided by the base class's weightSum, and reset zeroes all of them, so it must run before a
 * new step starts summing.
 */
package hms.model.basin.loss;

import hms.model.TimeStep;
import hms.model.basin.BasinLayerValue;
import hms.model.basin.BasinQuantities;

class GriddedStorageAccumulator extends BasinAccumulatorBase {

	final GriddedSoilMoistureAccount parameters;
	/**
	 * Weighted sums: primaryFlow holds loss rate, secondaryFlow loss outflow and tertiaryFlow deep
	 * capacity.
	 */
	double primaryFlow;
	double secondaryFlow;
	double tertiaryFlow;
	/**
	 * Per-layer sums: Flow holds the mid value, Sub the upper value and Sub2 the lower value of
	 * moisture state 1 or 2.
	 */
	double layer1Flow;
	double layer1Sub;
	double layer1Sub2;
	double layer2Flow;
	double layer2Sub;
	double layer2Sub2;

	/** Instantiates a new gridded storage accumulator. */
	public GriddedStorageAccumulator(GriddedSoilMoistureAccount parameters) {
		super(parameters);
		this.parameters = parameters;
	}

	@Override
	protected void addInterval(BasinQuantities quantities){
		super.addInterval(quantities);
		double weight = quantities.getWeight();
		primaryFlow += quantities.getLossRate() * weight;
		secondaryFlow += quantities.getLossOutflow() * weight;
		
		// A layer's sums grow only when the account has that groundwater layer; otherwise they
		// stay at zero from reset.
		if(parameters.hasGw1()){
			BasinLayerValue state1 = quantities.getMoistureState(1);
			layer1Flow += state1.mid * weight;
		}
		if(parameters.hasGw2()){
			BasinLayerValue state2 = quantities.getMoistureState(2);
			layer2Flow += state2.mid * weight;
		}
		
	}

	@Override
	protected void skipUnit(TimeStep ts){
		super.skipUnit(ts);
		// Example: loss rates 4 and 8 with weights 0.25 and 0.75 sum to 1 + 6 = 7, which gives 7
		// if weightSum is 1.0; a zero weightSum gives NaN or infinity.
		parameters.getSoilStorageSeries().setValue(ts, primaryFlow / weightSum);
		parameters.getSoilSaturationSeries().setValue(ts, secondaryFlow / weightSum);
		if(parameters.hasGw1()){
			parameters.getGw1StorageSeries().setValue(ts, layer1Flow / weightSum);
		}
		if(parameters.hasGw2()){
			parameters.getGw2StorageSeries().setValue(ts, layer2Flow / weightSum);
		}
	}

	@Override
	protected void reset() {
		super.reset();
		primaryFlow = 0.0;
		secondaryFlow = 0.0;
		tertiaryFlow = 0.0;
		layer1Flow = 0.0;
		layer1Sub = 0.0;
		layer1Sub2 = 0.0;
		layer2Flow = 0.0;
		layer2Sub = 0.0;
		layer2Sub2 = 0.0;
	}

	@Override
	protected void accumulate(BasinQuantities quantities){
		super.accumulate(quantities);
		double weight = quantities.getWeight();

		primaryFlow += quantities.getLossRate() * weight;
		secondaryFlow += quantities.getLossOutflow() * weight;
		// Deep capacity is summed only on this path, so the percolation series receives an average
		// but never a point value.
		tertiaryFlow += quantities.getDeepCapacity() * weight;
		
		if(parameters.hasGw1()){
			BasinLayerValue state1 = quantities.getMoistureState(1);
			layer1Flow += state1.mid * weight;
			layer1Sub +=  state1.upper * weight;
			layer1Sub2 += state1.lower * weight;
		}
		if(parameters.hasGw2()){
			BasinLayerValue state2 = quantities.getMoistureState(2);
			layer2Flow += state2.mid * weight;
			layer2Sub +=  state2.upper * weight;
			layer2Sub2 += state2.lower * weight;
		}
	}

	@Override
	protected void finishAverage(TimeStep ts){
		super.finishAverage(ts);
		//establish time series records
		parameters.getSoilPercolationSeries().setAverage(ts, tertiaryFlow / weightSum);
		parameters.getSoilStorageSeries().setAverage(ts, primaryFlow / weightSum);
		parameters.getSoilSaturationSeries().setAverage(ts, secondaryFlow / weightSum);
		if(parameters.hasGw1()){
			// Upper values feed the release series and lower values feed the percolation series of
			// each layer.
			parameters.getGw1ReleaseSeries().setAverage(ts, layer1Sub / weightSum);
			parameters.getGw1PercolationSeries().setAverage(ts, layer1Sub2 / weightSum);
			parameters.getGw1StorageSeries().setAverage(ts, layer1Flow / weightSum);
		}
		if(parameters.hasGw2()){
			parameters.getGw2ReleaseSeries().setAverage(ts, layer2Sub / weightSum);
			parameters.getGw2PercolationSeries().setAverage(ts, layer2Sub2 / weightSum);
			parameters.getGw2StorageSeries().setAverage(ts, layer2Flow / weightSum);
		}
	}
}
