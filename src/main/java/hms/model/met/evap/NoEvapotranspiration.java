/*
 * Supplies an evapotranspiration method that always yields zero: computeForUnit and getValueFor
 * give 0.0, while the reading, listener, series and time-step hooks do nothing. It needs no gages,
 * has no parameters to check and offers no time series.
 */
package hms.model.met.evap;

import hec.heclib.util.HecTime;

import hms.model.TimeStep;
import hms.model.data.HmsTimeSeries;
import hms.model.met.MetComponentType;
import hms.model.met.MetGageType;
import hms.model.met.SubbasinMet;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Evapotranspiration method that produces no evapotranspiration.
 */
public class NoEvapotranspiration extends EtMethod {
	
	/**
	 * constructor
	 */
	public NoEvapotranspiration(int id, SubbasinMet met) {
		super(id, met);
	}

	/**
	 * constructor
	 */
	public NoEvapotranspiration(EtMethod new_parm, SubbasinMet met) {
		// Accepts any EtMethod to copy, not just another NoEvapotranspiration.
		super(new_parm, met);
	}

	@Override
	public int computeForUnit(TimeStep t) {
		// setUnitValue is overridden below to do nothing, so this call stores no value; callers
		// get the zero through getValueFor.
		this.setUnitValue(t, 0.0);
		return 0;
	}

	@Override
	public int computeLegacy() {
		return 0;
	}

	@Override
	public double getValueFor(TimeStep t) {

		return 0.0;
	}

	@Override
	public void readProperties(List<ParsedLine> propertiesList) {
	}

	@Override
	public void pushSeriesData() {
	}

	@Override
	public void onUnitChanged(TimeStep t) {
	}

	@Override
	public HecTime getLatestDataTime() {
		return new HecTime(10);
	}

	@Override
	public void setUnitValue(TimeStep t, double value) {
	}

	@Override
	public void removeUnitListener(TimeStep unit) {
	}

	@Override
	public void setTimeStep(int interval) {
	}

	@Override
	public EtType getType() { return EtType.NONE_EVAPOTRANS; }

	/**
	 * The empty set means no gage types are needed as inputs.
	 */
	@Override
	public Set<MetGageType> getSourceMethods() { return Collections.emptySet(); }

	@Override
	public MetComponentType getCategory() { return MetComponentType.UNDEFINED_SNOW_MODEL; }

	/**
	 * A new empty list on each call, so a caller may add to it without changing later results.
	 */
	@Override
	public List<HmsTimeSeries> getTimeSeries(String fieldName) { return new ArrayList<>(); }

	@Override
	public int validate() {
		return 0;
	}

	@Override
	public void onProjectChanged(Project2 legacy) { }
}
