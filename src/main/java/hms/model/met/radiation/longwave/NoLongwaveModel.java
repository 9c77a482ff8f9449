/*
 * Supplies the per-component longwave model that pairs with the no-longwave method. It reports
 * type NO_LONGWAVE, returns NaN radiation for every step, and exposes no stations, series, data
 * types or dependencies. Lifecycle and accumulation callbacks such as initialize, prepareRun, the
 * accumulate methods and finishStep are empty, so they may be called in any order with no effect.
 */
package hms.model.met.radiation.longwave;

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
import java.util.Set;

public class NoLongwaveModel extends AbstractLongwaveMethod {

	/**
	 * accumDuration goes straight to the superclass; NoLongwaveMethod.createModel passes its unit
	 * system here.
	 */
	public NoLongwaveModel(MetComponent element, int accumDuration) {
		super(element, accumDuration);
	}
	
	public NoLongwaveModel(MetComponent2 metModel, MetComponent element) {
		super(metModel, element);
	}

	@Override
	public LongwaveMethod getType() {
		return LongwaveMethod.NO_LONGWAVE;
	}

	// Do-nothing methods
	@Override public void initialize() {}
	@Override public void prepareRun(Project2 project2) {}
	/**
	 * NaN for every step, matching NoLongwaveMethod.getValue.
	 */
	@Override public double getRadiation(TimeStep ts) { return Double.NaN; }
	@Override public void readProperties(List<ParsedLine> lines) { }
	@Override public int writeSummary(PrintWriter out) { return 0; }
	/**
	 * Not an override; it returns an empty set on each call.
	 */
	public Set<MetGageType> getStations() { return Collections.emptySet(); } 
	@Override public void addRecord(String key, String data, String date) {}
	@Override public void setTimeWindow(LocalDateTime start, LocalDateTime end, int duration) {}
	/**
	 * The type argument is ignored.
	 */
	@Override public List<HmsTimeSeries> getTimeSeries(String type) { return Collections.emptyList(); }
	@Override public List<SeriesType> getDataTypes() { return Collections.emptyList(); }
	@Override public void createAccumulator() {}
	/**
	 * The accumulation steps keep no state, so create and reset have nothing to set up or clear.
	 */
	@Override public void resetAccumulator() {}
	@Override public void accumulateBasin(BasinQuantities basinQuantities) {}
	@Override public void accumulateStep(TimeStep ts) {}
	@Override public void accumulateWeighted(BasinQuantities basinQuantities) {}
	@Override public void finishStep(TimeStep ts) {}
	@Override public void setTimeStep(int t) {}
	/**
	 * Delegates to getStations, so the dependencies are empty as well.
	 */
	@Override public Collection getDependencies() { return getStations(); }

}
