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

}
