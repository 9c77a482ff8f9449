/*
 * Supplies air temperature for a met component from its met model's temperature component instead
 * of from a gage. It stores no parameters, so applyCommands and printParameters do nothing. update
 * gives the instant and daily series the component's unit system and the project's results
 * manager. getAirTemperature samples the model's temperature for the component's hydrologic
 * element and records it, or reads the instant series once that series is filled. Daily values are
 * read by date, the elevation basis is always NaN, and the lapse value is a constant.
 */
package hms.model.met.temperature;

import hms.model.Element2;
import hms.model.TimeStep;
import hms.model.data.SimulationTimeSeries;
import hms.model.met.MetComponent;
import hms.results.TimeSeriesResultsManager;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.List;

public class GridTemperature extends TemperatureTimeSeriesMethod {

	public GridTemperature(MetComponent owner, int bandIndex) {
		super(owner, bandIndex);
	}

	public GridTemperature(GridTemperature temperature, MetComponent owner) {
		super(temperature, owner);
	}

	@Override
	public AirTemperatureType getType() {
		return AirTemperatureType.GRID_TEMPERATURE;
	}

	@Override
	public void update() {
		int unitSystem = getUnitSystem();
		MetComponent component = getOwner();
		TimeSeriesResultsManager manager = component.getProject().getSpecification().getResultsManager();
		getAirTemperatureSeries().setOutputUnitSystem(unitSystem);
		getAirTemperatureSeries().setResultsManager(manager);
		getDailyAverageSeries().setOutputUnitSystem(unitSystem); 
		getDailyAverageSeries().setResultsManager(manager); 
		getDailyMinimumSeries().setOutputUnitSystem(unitSystem); 
		getDailyMinimumSeries().setResultsManager(manager); 
		getDailyMaximumSeries().setOutputUnitSystem(unitSystem); 
		getDailyMaximumSeries().setResultsManager(manager); 
	}

	@Override
	public double getAirTemperature(TimeStep timeStep) {
		MetComponent component = getOwner();
		Element2 element = component.getHydrologicModel();
		double rawValue;
		SimulationTimeSeries series = getAirTemperatureSeries();
		// Example: an element without a basin always samples the model and writes the result into
		// its series for that step. With a basin and a filled series, the stored value is read
		// instead.
		if (!element.isBasinDefined() || !isSpatialInterpolation()) {
			rawValue = component.getMetModel().getTemperatureComponent().getValue(element, timeStep);
			series.setValueAfter(timeStep, rawValue);
		} else {
			rawValue = series.getValueAfter(timeStep);
		}
		return rawValue;
	}

	/**
	 * Spatial interpolation is on while the element's own series was filled from the grid for the
	 * run: the series is then read rather than the grid sampled.
	 */
	boolean isSpatialInterpolation() {
		return hasTimeSeries();
	}

	@Override
	public double getAverageTemperature(TimeStep timeStep) {
		return getDailyAverageSeries().getDateValue(timeStep);
	}

	@Override
	public double getMinimumTemperature(TimeStep timeStep) {
		return getDailyMinimumSeries().getDateValue(timeStep);
	}

	@Override
	public double getMaximumTemperature(TimeStep timeStep) {
		return getDailyMaximumSeries().getDateValue(timeStep);
	}

	@Override
	double getElevationBasis() {
		// No gage elevation exists here, so NaN is returned as the basis.
		return Double.NaN;
	}

	@Override
	public double getLapseRateValue() {
		// A constant, unlike the gage method, which reads its rate from the gage entry.
		return 1.6;
	}

	@Override
	public void applyCommands(List<ParsedLine> params) {}

	@Override
	public synchronized int printParameters(PrintWriter pw) {
		return 0;
	}

}
