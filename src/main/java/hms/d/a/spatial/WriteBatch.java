/*
 * Copies one variable's time, interval, source, type and buffered rows for a queued write. The
 * count is read before drain, which resets it to zero.
 */
package hms.d.a.spatial;

import hec.heclib.util.HecTime;

import hms.model.data.SpatialVariable;
import hms.model.data.SpatialVariableType;

/** A set of spatial variable results to write */
class WriteBatch {

	HecTime time;
	long count;
	int interval;
	String subbasinId;
	SpatialVariableType variableType;
	float[][] values;

	public WriteBatch(SpatialVariable var, SpatialBuffer buffer) {
		time = new HecTime(var.getTime());
		count = buffer.countBuffered(var);
		interval = var.getWriteInterval();
		subbasinId = var.getSourceName();
		variableType = var.getType();
		values = buffer.drain(var);
	}
}
