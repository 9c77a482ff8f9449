/*
 * Per-element shortwave method for the no-shortwave choice. Every hook is empty: it builds no
 * series, simulates nothing, reads and writes no properties and accumulates nothing. It has no
 * components, series types or time series, so callers get empty collections and zero counts.
 */
package hms.model.met.radiation.shortwave;

import hms.model.TimeStep;
import hms.model.basin.BasinQuantities;
import hms.model.data.HmsTimeSeries;
import hms.model.data.SeriesType;
import hms.model.met.MetComponent;
import hms.model.met.MetComponent2;
import hms.model.met.MetGageType;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class NoShortwaveElement extends ShortwaveRadiationMethod {
	public NoShortwaveElement(MetComponent parent, int index) {
		super(parent, index);
	}
	public NoShortwaveElement(MetComponent2 delegate, MetComponent parent) {
		super(delegate, parent);
	}
	@Override
	public ShortwaveType getType() {
		return ShortwaveType.NO_SHORTWAVE;
	}

	@Override
	public void setupSeries() {
	}

	@Override
	public void simulate(Project2 project) {
	}

	/**
	 * NaN for any step, since no series is ever built.
	 */
	@Override
	public double getShortwaveAt(TimeStep currentTimeStep) {
		return Double.NaN;
	}
	@Override
	public void readProperties(List<ParsedLine> records) {
	}

	@Override
	public int writeProperties(PrintWriter out) {
		return 0;
	}

	@Override
	public Collection<? extends MetGageType> getComponents() {
		return Collections.emptySet();
	}

	/**
	 * Path parts and the time window are ignored because there is no record to read.
	 */
	@Override
	public void setPathParts(String a, String b, String c) {
	}
	@Override
	public void setTimeWindow(LocalDateTime sts, LocalDateTime ends, int stepInterval) {

	}

	@Override
	public List<HmsTimeSeries> getTimeSeries(String s) {
		return Collections.emptyList();
	}

	@Override
	public List<SeriesType> getSeriesTypes() {
		return Collections.emptyList();
	}

	/**
	 * The accumulator hooks keep nothing, so basin and step averaging leave no state here.
	 */
	@Override
	public void createAccumulator() {

	}

	@Override
	public void resetAccumulator() {

	}
	@Override
	public void accumulateBasin(BasinQuantities basin) {

	}
	@Override
	public void accumulateStep(TimeStep timeStep) {

	}
	@Override
	public void accumulateWeighted(BasinQuantities basin) {

	}
	@Override
	public void applyAverages(TimeStep timeStep) {

	}

	@Override
	public void setSeriesIndex(int i) {

	}
}
