/*
 * Fills a series source with evapotranspiration values. When the project changes, it steps from
 * the project's first time step up to the end time and asks the met model's current evaporation
 * method for a value for this record's basin. Each value is stored after its step. Per-unit
 * compute copies the value held for a step into the same source. The class reports the gridded
 * Penman-Monteith type and exposes no gages, series or data types.
 */
package hms.model.met.evap;

import hms.model.BasinElement;
import hms.model.TimeStep;
import hms.model.data.HmsTimeSeries;
import hms.model.data.SeriesType;
import hms.model.met.MetComponentType;
import hms.model.met.MetGageType;
import hms.model.met.SubbasinMet;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class EvapRecorder extends EtMethod {

	public EvapRecorder(int index, SubbasinMet met) {
		super(index, met);
	}

	@Override
	public EtType getType() {
		return EtType.GRIDDED_PENMAN_MONTEITH;
	}

	@Override
	public Set<MetGageType> getSourceMethods() {
		return Collections.emptySet();
	}

	@Override
	public MetComponentType getCategory() {
		return MetComponentType.GRIDDED_PENMAN_MONTEITH_EVAPOTRANSPIRATION;
	}

	@Override
	public int validate() {
		return 0;
	}

	@Override
	@Deprecated
	public int computeLegacy() {
		return 0;
	}

	@Override
	public void onProjectChanged(Project2 project) {
		
		// Looked up on every project change, so a method swapped into the met model is used the
		// next time this runs.
		EvapMethodBase evapMethod = getMet()
			.getMetModel()
			.getEvapMethod();
		
		LocalDateTime endTime = project.getEndTime()
			.getLocalDateTime();
		
		TimeStep step = TimeStep.first(project);
		// isBefore leaves out a step that falls exactly on the end time; with hourly steps
		// starting at 00:00 and an end of 03:00, only 00:00, 01:00 and 02:00 are written.
		while(step.getDateTime().isBefore(endTime))
		{
			double evap = evapMethod.computeEt(BasinElement.fromBasin(getMet().getBasin()), step);
			getSeriesSource()
				.setValueAfter(step, evap);
			
			step = step.next();
		}
	}

	@Override
	public int computeForUnit(TimeStep step)
	{
		// Writes whatever getValueFor holds for the step and returns 0 whatever value that is.
		getSeriesSource().setValueAfter(step, getValueFor(step));
		return 0;
	}
	
	@Override
	public void onUnitChanged(TimeStep unit) {
		;  // no-op
	}
	
	@Override
	public void readProperties(List<ParsedLine> props) {
		;  // no-op
	}

	@Override
	public void setTimeStep(int ti) {
		super.setTimeStep(ti);
	}

	@Override
	public List<HmsTimeSeries> getTimeSeries(String tsName) {
		return new ArrayList<>();
	}

	@Override
	public List<SeriesType> getDataTypes() {
		return new ArrayList<>();
	}
}
