package hms.d.a.spatial;

import hms.model.data.SpatialVariable;
import hms.model.data.SpatialVariableType;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** Buffers results prior to writing to the file to minimize overhead. */
public class SpatialBuffer {

	/**
	 * Keyed by source name, then variable type. Each array holds up to capacity rows, one per
	 * buffered time step.
	 */
	private Map<String, Map<SpatialVariableType, float[][]>> buffers = 
		new HashMap<String, Map<SpatialVariableType, float[][]>>();

	/**
	 * Holds the next free row for each array in buffers. Entries are created in add alongside the
	 * matching buffer entry.
	 */
	private Map<String, Map<SpatialVariableType, Integer>> counts = new HashMap<>();
	private int capacity = 500;

	public SpatialBuffer(int capacity) {
		this.capacity = capacity;
	}

	/** Buffers the data from a variable and returns true if capacity was reached */
	public boolean add(SpatialVariable variable) {
		Map<SpatialVariableType, float[][]> buffer = buffers.get(variable.getSourceName());
		if (buffer == null) {
			buffer = new HashMap<SpatialVariableType, float[][]>();
			buffers.put(variable.getSourceName(), buffer);
			counts.put(variable.getSourceName(), new HashMap<>());
		}
		float[][] times = buffer.get(variable.getType());
		if (times == null) {
			times = new float[capacity][];
			buffer.put(variable.getType(), times);
			counts.get(variable.getSourceName()).put(variable.getType(), 0);
		}
		// Once add has returned true, the caller must drain this variable before adding to it
		// again, because the next row would fall past the end of the array.
		int count = counts.get(variable.getSourceName()).get(variable.getType());
		times[count] = variable.getFloatValues();
		counts.get(variable.getSourceName()).put(variable.getType(), count + 1);
		// Runs only after the values have been stored in the buffer.
		variable.resetIfPeriodCumulative();
		// True when this add filled the last row. With capacity 500, that is the 500th add, where
		// count is 499.
		return (count == times.length - 1);
	}

	/** Removes and returns the buffered values, trimmed to the actual buffer size */
	public float[][] drain(SpatialVariable variable) {
		// Copies only the filled rows, so 3 buffered rows give an array of length 3. The backing
		// array is kept and reused. The variable must have been added at least once.
		float[][] values = Arrays.copyOf(buffers.get(variable.getSourceName()).get(variable.getType()),
				counts.get(variable.getSourceName()).get(variable.getType()));
		counts.get(variable.getSourceName()).put(variable.getType(), 0);
		return values;
	}

	/** Returns the number of values currently buffered for a variable */
	public long countBuffered(SpatialVariable variable) {
		// Also requires at least one earlier add for this variable.
		return counts.get(variable.getSourceName()).get(variable.getType());
	}

	/** Returns the maximum capacity for the buffer */
	public int getCapacity() {
		return capacity;
	}
}
