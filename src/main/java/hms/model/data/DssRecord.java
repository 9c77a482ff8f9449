/*
 * A SimulationTimeSeries that always reports itself available, never reports a coarser write
 * interval, and enables each series it hands out.
 */
package hms.model.data;

import hec.heclib.dss.DssDataType;

public class DssRecord extends SimulationTimeSeries {
	public DssRecord(DssDataType writeBuffer, int outputUnitIndex, UnitConversion unitConv) {
		super(writeBuffer, outputUnitIndex, unitConv);
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

	@Override
	public void applyOutputUnitSystem(int unitSystem) {
		// The argument is ignored; the buffer is written in getOutputUnitSystem at the run's interval.
		getBuffer().writeWithInterval(getOutputUnitSystem(), getSimulationInterval());
	}

	@Override
	public boolean hasCoarserWriteInterval() {
		return false;
	}

	@Override
	public HmsTimeSeries getSeries() {
		// The base series is enabled before it is returned, whatever state the base left it in.
		HmsTimeSeries series = super.getSeries();
		series.setEnabled(true);
		return series;
	}
}
