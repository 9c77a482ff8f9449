/*
 * Supplies air temperature and daily average, minimum and maximum temperature for one met
 * component from four simulation series. update should run before values are read, so that each
 * series has the current unit system and the project's results manager. getAirTemperature reads
 * its own series or falls back to the met model's data source, while the daily getters read the
 * matching daily series.
 */
package hms.model.met.temperature;

import hms.model.Element2;
import hms.model.TimeStep;
import hms.model.data.SimulationTimeSeries;
import hms.model.met.MetComponent;
import hms.model.met.MetModel;
import hms.results.TimeSeriesResultsManager;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.List;

/**
 * Temperature time series method of the MetSim temperature type.
 */
public class MetSimTemperature extends TemperatureTimeSeriesMethod {

	MetSimTemperature(MetComponent owner, int index) {
		super(owner, index);
	}

	MetSimTemperature(MetSimTemperature other, MetComponent owner) {
		super(other, owner);
	}

	@Override
	public AirTemperatureType getType() {
		return AirTemperatureType.METSIM_TEMPERATURE;
	}

	@Override
	public void update() {
		int units = this.getUnitSystem();
		// The manager is reached through the owner's project specification, so the owner must
		// already belong to a project.
		TimeSeriesResultsManager<?> manager = this.getOwner().getProject().getSpecification().getResultsManager();
		// Apply the unit system and results manager to each series.
		this.getAirTemperatureSeries().setOutputUnitSystem(units);
		this.getAirTemperatureSeries().setResultsManager(manager);
		this.getDailyAverageSeries().setOutputUnitSystem(units);
		this.getDailyAverageSeries().setResultsManager(manager);
		this.getDailyMinimumSeries().setOutputUnitSystem(units);
		this.getDailyMinimumSeries().setResultsManager(manager);
		this.getDailyMaximumSeries().setOutputUnitSystem(units);
		this.getDailyMaximumSeries().setResultsManager(manager);
		return;
	}

	@Override
	public double getAirTemperature(TimeStep step) {
		MetComponent owner = this.getOwner();
		Element2 element = owner.getHydrologicModel();
		double answer = Double.NaN;

		SimulationTimeSeries series = this.getAirTemperatureSeries();
		// The stored value is used only when the hydrologic element has a basin and this method
		// holds a series; otherwise the value is computed.
		if (element.isBasinDefined() && this.hasTimeSeries()) {
			answer = series.getValueAfter(step);
		} else {
			MetModel model = owner.getMetModel();
			// The met model's shared temperature method computes the value for this element, and
			// the result is written into the series at this step.
			AirTemperatureMethod source = model.getDataSource();
			answer = source.getValue(element, step);
			series.setValueAfter(step, answer);
		}

		return answer;
	}

	@Override
	public double getAverageTemperature(TimeStep step) {
		double answer = Double.NaN;
		// The NaN start value is always replaced by this lookup; the minimum and maximum getters
		// do the same with their own series.
		answer = this.getDailyAverageSeries().getDateValue(step);
		return answer;
	}

	@Override
	public double getMinimumTemperature(TimeStep step) {
		double answer = Double.NaN;
		answer = this.getDailyMinimumSeries().getDateValue(step);
		return answer;
	}

	@Override
	public double getMaximumTemperature(TimeStep step) {
		double answer = Double.NaN;
		answer = this.getDailyMaximumSeries().getDateValue(step);
		return answer;
	}

	@Override
	public double getLapseRateValue() {
		
		// A fixed value that is not read from any setting or series.
		return 1.6;
	}

	@Override
	public void applyCommands(List<ParsedLine> props) {
		// Do nothing here
	}

	@Override
	double getElevationBasis() {
		
		// NaN, because this method has no elevation basis.
		return Double.NaN;
	}

	@Override
	public synchronized int printParameters(PrintWriter pw) {
		return 0;
	}
}
