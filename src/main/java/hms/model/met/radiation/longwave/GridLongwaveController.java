/*
 * Grid longwave method that takes its time stamp from the owning interpolated controller, so both
 * read one interpolated grid snapshot.
 */
package hms.model.met.radiation.longwave;

import hms.model.data.grid.TimeStamp;
import hms.model.met.MetModel;

class GridLongwaveController extends LongwaveGridMethod {
	final InterpolatedLongwaveController owner;

	GridLongwaveController(InterpolatedLongwaveController _owner, MetModel _model) {
		super(_model);
		this.owner = _owner;
	}

	@Override TimeStamp getTimeStamp() {
		return this.owner.getTimeStamp();
	}
}
