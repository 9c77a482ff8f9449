/*
 * Per-element wrapper for the interpolated shortwave method that forwards simulation and series
 * access to an inner method. The controller's setupSeries calls rebuildDelegate to make that inner
 * method either a grid method or a gage-values method. Path parts and the time window set earlier
 * are cached here so that the rebuild can reapply them. As a ValueListener it receives
 * interpolated values and stores them only when the inner method holds gage values.
 */
package hms.model.met.radiation.shortwave;

import hms.model.data.SimulationTimeSeries;
import hms.model.met.MetComponent;
import hms.model.met.MetComponent2;
import hms.model.met.MetGageType;
import hms.model.met.interpolation.ValueListener;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class InterpolatedShortwaveElement extends ShortwaveRadiationMethod implements ValueListener {
	/**
	 * Null until rebuildDelegate or the copy constructor sets it; simulate and setModified need it
	 * non-null.
	 */
	private ShortwaveRadiationMethod delegate;
	private String pathPartA = null;
	private String pathPartB = null;
	private String pathPartC = null;
	private LocalDateTime startTime = null;
	private LocalDateTime endTime = null;
	private int timeWindowOffset = 0;
	public InterpolatedShortwaveElement(MetComponent parent, int index) {
		super(parent, index);
	}
	/**
	 * Copies the cached settings and makes a new inner method of matching kind: a
	 * GageRadiationValues copy, or a GridShortwaveRadiation for any other type.
	 */
	public InterpolatedShortwaveElement(MetComponent2 delegate, MetComponent parent) {
		super(delegate, parent);
		if (delegate instanceof InterpolatedShortwaveElement) {
			InterpolatedShortwaveElement src = (InterpolatedShortwaveElement) delegate;
			this.pathPartA = src.pathPartA;
			this.pathPartB = src.pathPartB;
			this.pathPartC = src.pathPartC;
			this.startTime = src.startTime;
			this.endTime = src.endTime;
			this.timeWindowOffset = src.timeWindowOffset;
			ShortwaveRadiationMethod wd = ((InterpolatedShortwaveElement) delegate).delegate;
			if (wd != null) {
				if (wd instanceof GageRadiationValues) {
					this.delegate = new GageRadiationValues((GageRadiationValues) wd, parent);
				} else {
					this.delegate = new GridShortwaveRadiation(wd, parent);
				}
			}
		}
	}
	ShortwaveRadiationMethod getDelegate() {
		return delegate;
	}
	@Override
	public ShortwaveType getType() {
		return ShortwaveType.INTERPOLATED_SHORTWAVE;
	}

	@Override
	public void simulate(Project2 project) {
		delegate.simulate(project);
	}

	@Override
	public void setModified(boolean active) {
		delegate.setModified(active);
	}

	@Override
	public boolean isValid() {
		return delegate != null && delegate.isValid();
	}

	@Override
	public void readProperties(List<ParsedLine> records) {

	}

	@Override
	public int writeOutput(PrintWriter out) {
		return 0;
	}
	@Override
	public Collection<? extends MetGageType> getComponents() {
		return Collections.emptySet();
	}
	/**
	 * Path parts are reapplied only when part A was set, and the time window only when a start
	 * time was set.
	 */
	public void rebuildDelegate(boolean grid) {
		if (grid) {
			delegate = new GridShortwaveRadiation(getOwner(),getOrder());
			delegate.setOwnerName(getName());
		} else {
			delegate = new GageRadiationValues(getOwner(),getOrder());
		}
		delegate.setOwnerName(getName());
		if (pathPartA != null) {
			delegate.setPathParts(pathPartA,pathPartB,pathPartC);
		}
		if (startTime != null) {
			delegate.setTimeWindow(startTime, endTime, timeWindowOffset);
		}
	}

	/**
	 * Values are written only into a gage-values inner method; a grid inner method ignores them.
	 */
	@Override
	public void setValue(int index, float l) {
		if (delegate instanceof GageRadiationValues) {
			((GageRadiationValues) delegate).values.set(index, l);
		}
	}
	/**
	 * Truncates the gage values to index entries, so an index of 0 empties them.
	 */
	@Override
	public void clearAt(int index) {
		if (delegate instanceof GageRadiationValues) {
			((GageRadiationValues) delegate).values.setSize(index);
		}
	}
	/**
	 * Caches the parts for rebuildDelegate and forwards them when an inner method exists.
	 */
	@Override
	public void setPathParts(String a, String b, String c) {
		this.pathPartA = a;
		this.pathPartB = b;
		this.pathPartC = c;
		if (delegate != null) {
			delegate.setPathParts(a,b,c);
		}
	}
	/**
	 * Falls back to this element's own series while no inner method exists.
	 */
	@Override
	public SimulationTimeSeries getShortwaveSeries() {
		if (delegate != null) {
			return delegate.getShortwaveSeries();
		}
		return super.getShortwaveSeries();
	}
	@Override
	protected SimulationTimeSeries getMaxShortwaveSeries() {
		if (delegate != null) {
			return delegate.getMaxShortwaveSeries();
		}
		return super.getMaxShortwaveSeries();
	}
	@Override
	public void setTimeWindow(LocalDateTime startTime, LocalDateTime endTime, int stint) {
		this.startTime = startTime;
		this.endTime = endTime;
		this.timeWindowOffset = stint;
		if (delegate != null) {
			delegate.setTimeWindow(startTime, endTime, stint);
		}
	}

}
