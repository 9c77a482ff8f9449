/*
 * Gives default range checks over a source's depths: one compares the depths at the indexes of the
 * shortest and longest durations, the other scans the array for a depth that fails to rise above
 * the last defined one.
 */
package hms.model.met.gridded;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecDoubleArray;

import hms.ParameterValue;

/**
 * Supplies depths by duration plus the shortest and longest durations that bound the range checks.
 */
public interface DurationDepthSource {
	HecDouble getDepth(int value);
	HecDoubleArray getDepthArray();
	
	ParameterValue getShortestDuration();
	ParameterValue getLongestDuration();
	
	default boolean  isStartAboveEnd() {
		int indx0 = getShortestDuration().getIndex();
		int indx1 = getLongestDuration().getIndex();

		HecDouble start = getDepth(indx0);
		HecDouble end = getDepth(indx1);
		// If either end is undefined the check returns true, the same result as a start at or
		// above the end.
		if (start.isDefined() && end.isDefined()) {
			return start.greaterThanEqual(end);
		}
		return true;
	}
	
	/**
	 * Undefined entries are skipped by carrying the last defined value forward, and equal values
	 * count as decreasing. Example: 1, undefined, 3, 3 passes 3 against 1, then fails 3 against 3.
	 */
	default boolean hasDecreasingDepth() {
		HecDoubleArray array = getDepthArray();
		HecDouble last = new HecDouble();
		for (int i=1; i < array.numberElements(); i++) {
			HecDouble previous = array.value(i-1);
			if (previous.isDefined()) {
				last.set(previous);
			}
			HecDouble current = array.value(i);
			if (current.isDefined()
				&& last.isDefined()
				&& !current.greaterThan(last)) {
				return true;
			}
		}
		return false;
	}
}
