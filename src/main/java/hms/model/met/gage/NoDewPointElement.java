/*
 * Per-component data for the no-dew-point case: it loads, reads, writes and stores nothing. It
 * returns NaN for dew point, humidity and both bounds, and reports no series or data types.
 */
package hms.model.met.gage;

import hms.model.TimeStep;
import hms.model.data.HmsTimeSeries;
import hms.model.data.SeriesType;
import hms.model.met.HumidityMeasureType;
import hms.model.met.MetComponent;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.Collections;
import java.util.List;

public class NoDewPointElement extends AbstractGageMet
{
	public NoDewPointElement(MetComponent node, int index)
	{
		super(node, index);
	}

	public NoDewPointElement(NoDewPointElement copyee, MetComponent node)
	{
		super(copyee, node);
	}

	// -------------------
	// ElementBase Methods
	// -------------------

	@Override
	public DewPointMethodType getGageType()
	{
		return DewPointMethodType.NO_DEW_POINT;
	}

	@Override
	public HumidityMeasureType getMetType()
	{
		return HumidityMeasureType.DAILY_MIN_TEMPERATURE;
	}

	// -------------------
	// Parent Class Methods
	// -------------------

	@Override
	public void applySettings() {}

	@Override
	public void loadSeries(Project2 series) {}

	@Override
	public double getDewPointAt(TimeStep time)
	{
		return Double.NaN;
	}

	@Override
	public double getHumidityAt(TimeStep time)
	{
		return Double.NaN;
	}

	@Override
	public double getMinimum() {
		// NaN bounds make every ordered comparison against them false.
		return Double.NaN;
	}

	@Override
	public double getMaximum() {
		return Double.NaN;
	}

	@Override
	public void readInput(List<ParsedLine> lines) {}

	@Override
	public synchronized int writeParameters(PrintWriter writer)
	{
		return 0;
	}

	/**
	 * Path parts and time window are ignored.
	 */
	@Override
	public void addSeriesData(String in12, String in6, String partC) {}

	@Override
	public void fillSeries(LocalDateTime start, LocalDateTime end, int curInterval) {}

	@Override	
	public List<HmsTimeSeries> getTimeSeries(String unitPrefs)
	{
		// Collections.emptyList is immutable, so callers must not add to the returned list.
		return Collections.emptyList();
	}
	
	@Override
	public List<SeriesType> getDataTypes()
	{
		return Collections.emptyList();
	}
}
