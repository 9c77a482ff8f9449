package hms.model.met.radiation.longwave;

import hms.model.data.timeshift.TimeShiftMethod;

/**
 * Both setters below are no-ops, so the name and time-shift method are ignored.
 */
public class LongwaveRadiationListener extends LongwaveRadiationAdapter {
	public LongwaveRadiationListener(LongwaveGridMethod _parent) {
		super(_parent);
	}

	public void setName(String _name) {}

	public void setTimeShiftMethod(TimeShiftMethod _method) {}

	/** Told by the grid method when its grid name changes. */
	public void onGridNameChanged(String name) {
		gridNameChanged(name);
	}

	/** Told by the grid method when its time shift method changes. */
	public void onTimeShiftChanged(TimeShiftMethod method) {
		timeShiftChanged(method);
	}

	public void gridNameChanged(String name) {}

	public void timeShiftChanged(TimeShiftMethod method) {}

}
