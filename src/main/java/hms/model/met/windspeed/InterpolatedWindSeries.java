/*
 * Per-component wind speed controller that forwards its value, default, read-only flag and series
 * to a delegate, which rebuild creates as either a GridWindSeries or an ArrayWindSeries. Path and
 * time window settings are saved here so that rebuild can replay them on each new delegate. As a
 * ValueListener, it writes interpolated values into an array delegate's value container. Until
 * rebuild or copying supplies a delegate, isReadOnly reports false and getWindSpeedSeries falls
 * back to the base series, while the other forwarded calls need a delegate.
 */
package hms.model.met.windspeed;

import hms.util.ParsedLine;
import hms.model.TimeStep;
import hms.model.data.HmsTimeSeries;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;
import hms.model.data.SimulationTimeSeries;
import hms.model.met.MetComponent;
import hms.model.met.MetComponent2;
import hms.model.met.interpolation.ValueListener;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * Interpolated wind speed series that forwards to a grid or array delegate
 */
public class InterpolatedWindSeries extends WindSpeedControllerBase implements ValueListener {
	
	// The implementation of this class is to contain a pointer to another WindSpeedControllerBase-derived object
	private WindSpeedControllerBase delegate;
	
	// Saved path and time window settings for the delegate
	private String dssPathA=null, dssPathB=null, dssPathC=null;
	/**
	 * A non-null startTime marks the saved time window as set, so rebuild applies it.
	 */
	private LocalDateTime startTime=null, endTime=null;
	private int timeInterval=0;

	public InterpolatedWindSeries(MetComponent owner, int order) {
		super(owner, order);
	}
	
	public InterpolatedWindSeries(MetComponent2 temp, MetComponent owner) {
		super(temp, owner);
		// Copying keeps the delegate's kind and builds a new delegate from the source's; a source
		// without a delegate gives a copy without one.
		if (temp instanceof InterpolatedWindSeries) {
			InterpolatedWindSeries sub = (InterpolatedWindSeries) temp;
			WindSpeedControllerBase original = sub.delegate;
			if (original != null) {
				if (original instanceof ArrayWindSeries) {
					this.delegate = new ArrayWindSeries((ArrayWindSeries) original, owner);
				} else {
					this.delegate = new GridWindSeries(original, owner);
				}
			}
		}
	}

	/**
	 * Allow package-level code to inspect and interact with the underlying buffer
	 * @return the delegate
	 */
	WindSpeedControllerBase getDelegate() {
		return this.delegate;
	}
	
	@Override
	public WindSpeedMethod getType() {
		return WindSpeedMethod.INTERPOLATED_WIND;
	}
	
	@Override
	public void setReadOnly(boolean value) {
		this.delegate.setReadOnly(value);
	}
	
	@Override
	public boolean isReadOnly() {
		return this.delegate != null && this.delegate.isReadOnly();
	}
	
	@Override
	public double getDefaultValue() {
		return this.delegate.getDefaultValue();
	}

	@Override
	public double valueAt(TimeStep time) {
		return this.delegate.valueAt(time);
	}

	@Override
	public void readProperties(List<ParsedLine> subBasinData) {
		// do nothing
	}

	@Override
	public int writeLastModified(PrintWriter out) {
		return 0;
	}

	@Override
	public List<HmsTimeSeries> getTimeSeries(String pathname) {
		List<HmsTimeSeries> answer = new ArrayList<>();
		// The series comes through getWindSpeedSeries, so it is the delegate's series when a
		// delegate exists.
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
	
	// Method to rebuild the delegate
	
	public void rebuild(boolean asGrid) {
		// Simply swap out the underlying delegate
		if (asGrid) {
			// The new delegate takes this controller's owner, order and last-modified value; the
			// saved path and window are applied only if they were set, judged by dssPathA and
			// startTime being non-null.
			this.delegate = new GridWindSeries(this.getOwner(), this.getOrder());
			this.delegate.setLastModified(this.getLastModified());
		} else {
			this.delegate = new ArrayWindSeries(this.getOwner(), this.getOrder());
		}
		this.delegate.setLastModified(this.getLastModified());
		if (this.dssPathA != null) {
			this.delegate.setPath(this.dssPathA, this.dssPathB, this.dssPathC);
		}
		if (this.startTime != null) {
			this.delegate.setTimeWindow(this.startTime, this.endTime, this.timeInterval);
		}
	}
	
	// Method to implement ValueListener
	
	@Override
	public void setValue(int index, float value) {
		// Values reach only an array delegate; with a grid delegate or no delegate they are
		// dropped.
		if (this.delegate instanceof ArrayWindSeries) {
			ArrayWindSeries aws = (ArrayWindSeries) this.delegate;
			aws.values.set(index, value);
		}
	}
	
	@Override
	public void clearAt(int index) {
		if (this.delegate instanceof ArrayWindSeries) {
			ArrayWindSeries aws = (ArrayWindSeries) this.delegate;
			// Sets the size of the array delegate's value container to index.
			aws.values.setSize(index);
		}
	}
	
	// Methods to propagate to the delegate or preserve necessary information
	
	@Override
	public void setPath(String pathname, String scenario, String section) {
		// The settings are saved even when no delegate exists yet, so that a later rebuild can
		// apply them.
		this.dssPathA = pathname;
		this.dssPathB = scenario;
		this.dssPathC = section;
		if (this.delegate != null) {
			this.delegate.setPath(pathname, scenario, section);
		}
	}
	
	@Override
	public void setTimeWindow(LocalDateTime begin, LocalDateTime end, int minutes) {
		// Saved in the same way as the path, for replay by rebuild.
		this.startTime = begin;
		this.endTime = end;
		this.timeInterval = minutes;
		if (this.delegate != null) {
			this.delegate.setTimeWindow(begin, end, minutes);
		}
	}
	
	@Override
	public SimulationTimeSeries getWindSpeedSeries() {
		return this.delegate != null ? this.delegate.getWindSpeedSeries() : super.getWindSpeedSeries();
	}

}
