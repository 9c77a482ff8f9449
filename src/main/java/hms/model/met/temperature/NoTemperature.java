/*
 * Stands in for a temperature time series when a met component has no temperature. Every value
 * getter returns NaN, the series lists are empty, and every setter, accumulator and weighting hook
 * does nothing. NoTemperatureMethod creates and copies these objects for its components.
 */
package hms.model.met.temperature;

import hms.model.TimeStep;
import hms.model.basin.BasinQuantities;
import hms.model.data.SimulationTimeSeries;
import hms.model.data.HmsTimeSeries;
import hms.model.data.SeriesType;
import hms.model.data.SimulationTimeSeries;
import hms.model.met.MetComponent;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.Collections;
import java.util.List;

/**
 * Temperature time series method used when there is no temperature. It stores
 * no data and returns NaN for all values.
 *
 */
public class NoTemperature extends TemperatureTimeSeriesMethod {
	public NoTemperature(MetComponent owner, int index) {
		super(owner, index);
	}

	public NoTemperature(NoTemperature other, MetComponent owner) {
		super(other, owner);
	}
	@Override
	public AirTemperatureType getType() {
		return AirTemperatureType.NO_TEMPERATURE;
	}

	@Override
	public boolean isSpatial() {
		// Answers true even though the method holds no data.
		return true;
	}

	@Override
	public void update() {
		return;
	}

	@Override
	public double getAirTemperature(TimeStep step) {
		// Returns NaN for every step; callers must test it with Double.isNaN, because NaN never
		// equals itself.
		return Double.NaN;
	}

	@Override
	public double getAverageTemperature(TimeStep step) {
		return Double.NaN;
	}

	@Override
	public double getMinimumTemperature(TimeStep step) {
		return Double.NaN;
	}

	@Override
	public double getMaximumTemperature(TimeStep step) {
		return Double.NaN;
	}

	@Override
	double getElevationBasis() {
		return Double.NaN;
	}

	@Override
	public double getLapseRateValue() {
		return Double.NaN;
	}

	@Override
	public void applyCommands(List<ParsedLine> props) {
		// Do nothing here
	}

	@Override
	public synchronized int printParameters(PrintWriter pw) {
		return 0;
	}

	@Override
	public void setSeriesNames(String paired, String minimum, String maximum) {
		// Do nothing here
	}

	@Override
	public void setTimeWindow(LocalDateTime begin, LocalDateTime end, int interval) {
		//Do nothing here
	}

	@Override
	public List<HmsTimeSeries> getTimeSeries(String prefix) {
		// Collections.emptyList is immutable, so callers cannot add series to the returned list.
		return Collections.emptyList();
	}

	@Override
	public List<SeriesType> getTimeSeriesTypes() {
		return Collections.emptyList();
	}

	public SimulationTimeSeries getEmptyTimeSeries() {
		// Returns null rather than an empty series; getAirTemperatureSeries passes this null on,
		// so callers of either method must check for null.
		return null;
	}

	@Override
	public SimulationTimeSeries getAirTemperatureSeries() {		
		return getEmptyTimeSeries();
	}

	/**
	 * Ignores the index, so the setIndex call in NoTemperatureMethod.copyMet leaves the copy
	 * unchanged.
	 */
	@Override
	public void setIndex(int index) {
		//Do nothing here	
	}

	/**
	 * This basin accumulation hook and the weighting hooks below all do nothing, because there are
	 * no values to sum.
	 */
	@Override
	public void createBasinAccumulator() {
		// Do nothing here	
	}

	@Override
	public void applyBasinAccumulator() {
		//Do nothing here
	}

	@Override
	public void addBasin(BasinQuantities parent) {
		//Do nothing here	
	}

	@Override
	public void noOp(TimeStep step) {
		//Do nothing here	
	}

	@Override
	public void addWeighted(BasinQuantities parent) {
		//Do nothing here
	}

	@Override
	public void applyWeights(TimeStep step) {
		//Do nothing here
	}
}
