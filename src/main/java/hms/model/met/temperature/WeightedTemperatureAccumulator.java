/*
 * Builds weighted averages of air temperature and of daily average, minimum and maximum
 * temperature for one temperature time series method. Calls go reset, then addWeighted for each
 * basin, then applyWeights, which writes each weighted sum divided by the total weight into the
 * method's series.
 */
package hms.model.met.temperature;

import hms.model.TimeStep;
import hms.model.basin.BasinQuantities;

public class WeightedTemperatureAccumulator {
	private double weightSum;
	private double airTemperatureSum;
	private double dailyAverageSum;
	private double dailyMinimumSum;
	private double dailyMaximumSum;

	final TemperatureTimeSeriesMethod method;


	protected WeightedTemperatureAccumulator(TemperatureTimeSeriesMethod method) {
		this.method = method;
	}

	/**
	 * Adds to the total weight but not to any temperature sum, so it lowers every average that
	 * applyWeights writes.
	 */
	void addBasin(BasinQuantities bQuantities) {
		weightSum += bQuantities.getWeight();
	}

	void noOp(TimeStep t) {
		// nothing to do
	}

	void reset() {
		weightSum = 0.0;
		airTemperatureSum = 0.0;
		dailyAverageSum = 0.0;
		dailyMinimumSum = 0.0;
		dailyMaximumSum = 0.0;
	}

	void addWeighted(BasinQuantities bQuantities) {
		double weight = bQuantities.getWeight();
		weightSum      += weight;
		airTemperatureSum       += bQuantities.getAirTemperature() * weight;
		dailyAverageSum  += bQuantities.getAverageTemperature()       * weight;
		dailyMinimumSum +=bQuantities.getMinimumTemperature()* weight;
		dailyMaximumSum += bQuantities.getMaximumTemperature() * weight;
	}

	/**
	 * Weights 2 and 1 with air temperatures 10 and 4 give (20 + 4) / 3 = 8; with nothing added
	 * after reset, 0.0 / 0.0 gives NaN.
	 */
	void applyWeights(TimeStep t) {
		method.getAirTemperatureSeries().setValueAfter(t, airTemperatureSum / weightSum);
		method.getDailyAverageSeries().setDateValue(t, dailyAverageSum / weightSum);
		method.getDailyMinimumSeries().setDateValue(t, dailyMinimumSum / weightSum);
		method.getDailyMaximumSeries().setDateValue(t, dailyMaximumSum / weightSum);
	}
}
