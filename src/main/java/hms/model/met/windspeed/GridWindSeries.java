/*
 * Per-component controller for the gridded wind method. Its buffer is filled in km/h, either by
 * GridWindSource.prepareValues ahead of a run or step by step by valueAt from the met model's wind
 * method, and valueAt always returns m/s. The remaining methods pass path, time window and series
 * queries to that same wind speed series.
 */
package hms.model.met.windspeed;

import hms.util.ParsedLine;
import hms.model.Element2;
import hms.model.TimeStep;
import hms.model.data.DataUtil;
import hms.model.data.HmsTimeSeries;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;
import hms.model.data.SimulationTimeSeries;
import hms.model.met.MetComponent;
import hms.model.met.MetComponent2;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * Override WindSpeedControllerBase to implement grid-based wind speed
 */
public class GridWindSeries extends WindSpeedControllerBase {
	
	public GridWindSeries(MetComponent owner, int order) {
		super(owner, order);
	}
	
	public GridWindSeries(MetComponent2 temp, MetComponent owner) {
		super(temp, owner);
	}

	@Override
	public WindSpeedMethod getType() {
		return WindSpeedMethod.GRID_WIND;
	}

	@Override
	public void refreshSeries() {
		this.getWindSpeedSeries().setOutputUnitSystem(this.getOrder());
		this.getWindSpeedSeries().applyOutputUnitSystem(this.getOwner().getProject().getUnitSystem());
	}

	@Override
	public double getDefaultValue() {
		return 10.0;
	}

	@Override
	public double valueAt(TimeStep time) {
		double result;
		MetComponent sub = this.getOwner();
		Element2 q = sub.getHydrologicModel();
		SimulationTimeSeries windSpeedBuffer = this.getWindSpeedSeries();
		// Values already in the buffer are km/h and are read back in m/s.
		if (q.isBasinDefined() || this.isReadOnly()) {
			result = windSpeedBuffer.getValueAfter(time) * 0.2777777777777778;
		} else {
			// Pass along the watershed wide value to underlying buffer
			result = sub.getMetModel().getWindMethod().getValue(q, time);
			double metricValue = result * 3.6; // convert value from m/s to km/h
			windSpeedBuffer.setValueAfter(time, metricValue);
		}
		return result;
	}

	@Override
	public void readProperties(List<ParsedLine> subBasinData) {
		// do nothing
	}

	@Override
	public synchronized int writeLastModified(PrintWriter out) {
		return 0;
	}

	@Override
	public void setPath(String pathname, String scenario, String section) {
		this.getWindSpeedSeries().setLocation(pathname, scenario, DataUtil.getWindspeed(), section);
	}

	@Override
	public void setTimeWindow(LocalDateTime begin, LocalDateTime end, int minutes) {
		this.getWindSpeedSeries().setTimeWindow(begin, end, minutes);
	}

	@Override
	public List<HmsTimeSeries> getTimeSeries(String pathname) {
		List<HmsTimeSeries> answer = new ArrayList<>();
		// The list holds the single underlying series, or is empty when no series exists yet.
		HmsTimeSeries buffer = this.getWindSpeedSeries().getSeries();
		if (buffer != null) {
			answer.add(buffer);
		}
		return answer;
	}

	@Override
	public List<SeriesType> getSeriesKinds() {
		List<SeriesType> answer = new ArrayList<>();
		answer.add(SeriesType.create(SeriesKind.WIND_SPEED));
		return answer;
	}

}
