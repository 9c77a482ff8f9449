/*
 * Holds a component's interpolated relative humidity and forwards almost every call to a delegate
 * built by applyInterpolation. That delegate is a GridHumidity when the stations allow a grid,
 * otherwise a HumidityContainerMethod filled through setValue and clearAt. Path parts and the time
 * window received before any delegate exists are kept and replayed onto each new delegate, so
 * these calls work in either order relative to applyInterpolation.
 */
package hms.model.met.gage;

import hec.heclib.util.doubleArrayContainer;

import hms.model.TimeStep;
import hms.model.basin.BasinQuantities;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;
import hms.model.data.SimulationTimeSeries;
import hms.model.data.HmsTimeSeries;
import hec.io.TimeSeriesContainer;
import hms.model.data.DssRecord;
import hms.model.met.HumidityMeasureType;
import hms.model.met.MetComponent;
import hms.model.met.interpolation.ValueListener;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

public class InterpolatedHumidityElement extends AbstractGageMet
	implements ValueListener
{
	/**
	 * Null until applyInterpolation runs or a delegate is copied from another element; each
	 * applyInterpolation call replaces it whole.
	 */
	private AbstractGageMet	delegate;
	
	/**
	 * Last path parts from addSeriesData; part1 null means none have been given.
	 */
	private String part1 = null;
	private String part2 = null;
	private String part3 = null;
	
	/**
	 * Last time window from fillSeries; windowStart null means none has been given.
	 */
	private LocalDateTime windowStart = null;
	private LocalDateTime windowEnd = null;
	private int intervalMinutes = 0;
	
	public InterpolatedHumidityElement(MetComponent node, int index) {
		super(node, index);
	}

	public InterpolatedHumidityElement(AbstractGageMet copyee, MetComponent node) {
		super(copyee, node);
		// Only another InterpolatedHumidityElement's delegate is copied, and its kind is kept: a
		// container method goes through its own copy constructor, and anything else becomes a
		// GridHumidity. The saved path parts and window are not copied and stay null.
		if(copyee instanceof InterpolatedHumidityElement)
		{
			AbstractGageMet copying =
					((InterpolatedHumidityElement)copyee).delegate;
			if(copying != null)
			{
				if(copying instanceof HumidityContainerMethod)
					delegate = new HumidityContainerMethod(
							(HumidityContainerMethod)copying, node);
				else
					delegate = new GridHumidity(copying, node);
			}
		}
	}
	
	AbstractGageMet getDelegate()
	{
		return delegate;
	}

	// -------------------
	// ElementBase Methods
	// -------------------

	@Override
	public DewPointMethodType getGageType() {
		return DewPointMethodType.INTERPOLATED_HUMIDITY;
	}

	@Override
	public HumidityMeasureType getMetType() {
		return HumidityMeasureType.RELATIVE_HUMIDITY;
	}

	// -------------------
	// Parent Class Methods
	// -------------------

	@Override
	public void applySettings() {
		// applySettings, loadSeries and the value getters all throw NullPointerException until a
		// delegate exists.
		delegate.applySettings();
	}

	@Override
	public void loadSeries(Project2 project) {
		delegate.loadSeries(project);
	}
	
	@Override
	public void setModified(boolean interpolated)
	{
		// Unlike the value methods, this call is simply skipped while there is no delegate.
		if (delegate != null)
			delegate.setModified(interpolated);
	}
	
	@Override
	public boolean isLoaded() {
		// Reports not loaded, rather than failing, when no delegate exists yet.
		return delegate != null && delegate.isLoaded();
	}

	@Override
	public double getDewPointAt(TimeStep timeStep) {
		return delegate.getDewPointAt(timeStep);
	}

	@Override
	public double getHumidityAt(TimeStep timeStep) {
		return delegate.getHumidityAt(timeStep);
	}
	
	@Override
	public double getMinimum() {
		return 0;
	}

	@Override
	public double getMaximum() {
		return 1.6;
	}
	
	/**
	 * Nothing is read or written for this element, and writeParameters reports 0.
	 */
	@Override
	public void readInput(List<ParsedLine> lines) {}

	@Override
	public int writeParameters(PrintWriter writer) {
		return 0;
	}
	
	// -------------------
	// Series Methods
	// -------------------
	
	/**
	 * Saves the path parts and passes them on to the delegate.
	 */
	@Override
	public void addSeriesData(String dss, String name, String type) {
		this.part1 = dss;
		this.part2 = name;
		this.part3 = type;
		// The parts are saved even when a delegate exists, so a later applyInterpolation can hand
		// them to the replacement delegate.
		if(delegate != null)
			delegate.addSeriesData(dss, name, type);
	}
	
	/**
	 * Saves the series time window and passes it on to the delegate.
	 */
	@Override
	public void fillSeries(LocalDateTime start,
						   LocalDateTime end, int minutes)
	{
		this.windowStart = start;
		this.windowEnd = end;
		this.intervalMinutes = minutes;
		if(delegate != null)
			delegate.fillSeries(start, end, minutes);
	}
	
	@Override
	public SimulationTimeSeries getDewPointSeries() {
		if( delegate != null )
			return delegate.getDewPointSeries();
		return super.getDewPointSeries();
	}
	
	@Override
	public DssRecord getHumiditySeries() {
		if( delegate != null )
			return delegate.getHumiditySeries();
		return super.getHumiditySeries();
	}
	
	@Override
	public List<HmsTimeSeries> getTimeSeries(String unitPrefs)
	{
		List<HmsTimeSeries> result = new ArrayList<>();
		// Goes through getHumiditySeries, so the list shows the delegate's series when there is
		// one; a null series gives an empty list.
		HmsTimeSeries series = this.getHumiditySeries().getSeries();
		if( series != null )
			result.add(series);
		return result;
	}
	
	@Override
	public List<SeriesType> getDataTypes()
	{
		List<SeriesType> result = new ArrayList<>();
		SeriesKind kind = SeriesKind.HUMIDITY;
		result.add(SeriesType.forKind(kind));
		return result;
	}
	
	// -----------------------------
	// InterpolatedHumidityElement Methods
	// -----------------------------
	
	public void applyInterpolation(boolean hasLocations)
	{
		// True picks a grid delegate, and false picks a container that setValue and clearAt can
		// fill; any previous delegate is dropped along with its data.
		if(hasLocations)
		{
			// In the grid case the time is set twice, once here and once after the if/else.
			delegate = new GridHumidity(getOwner(), getIndex());
			delegate.setLastModified(getLastModified());
		}
		else
			delegate = new HumidityContainerMethod(getOwner(), getIndex());
		delegate.setLastModified(getLastModified());
		// Replays the saved path parts and window, if any, so the new delegate points at the same
		// series as the one it replaces.
		if(part1 != null)
			delegate.addSeriesData(part1, part2, part3);
		if(windowStart != null)
			delegate.fillSeries(windowStart, windowEnd, intervalMinutes);
	}

	@Override
	public void setIndex(int index) {
		// Forwarded to the current delegate only; with no delegate the call has no effect.
		if(delegate != null)
			delegate.setIndex(index);
	}

	@Override
	public void resetData() { delegate.resetData(); }

	@Override
	public void onBasinUpdated(BasinQuantities quantities) { delegate.onBasinUpdated(quantities); }

	@Override
	public void onHumidityChanged(TimeStep time) { delegate.onHumidityChanged(time); }

	@Override
	public void setValue(int index, float value)
	{
		// Values are stored only when the delegate is a container; with a grid delegate or none,
		// the call is ignored. The float is widened to double.
		if( delegate instanceof HumidityContainerMethod )
		{
			doubleArrayContainer container =
					((HumidityContainerMethod) delegate).values;
			container.set(index, value);
		}
	}

	@Override
	public void clearAt(int numValues)
	{
		// Resizes the container to numValues; ignored for grid or absent delegates.
		if( delegate instanceof HumidityContainerMethod )
		{
			doubleArrayContainer container =
					((HumidityContainerMethod) delegate).values;
			container.setSize(numValues);
		}	
	}
}
