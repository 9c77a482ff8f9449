package hms.model.frequency;

import java.util.Comparator;

/**
 * Raw Comparator: compare casts both arguments, so anything other than a FrequencyAnalysis throws
 * ClassCastException. The order is whatever compareByName defines.
 */
public class FrequencyComparator implements Comparator {
	public FrequencyComparator() {
	}

	public int compareFrequency(FrequencyAnalysis fa1, FrequencyAnalysis fa2) {
		return fa1.compareByName(fa2);
	}

	/** @param o1 base object being compared
	 * @param o2 object to compare on
	 * @return a negative integer, zero, or a positive integer as the first o1 is less than, equal to, or greater than the specified object. */
	@Override
	public int compare(Object o1, Object o2) {
		return compareFrequency((FrequencyAnalysis)o1, (FrequencyAnalysis)o2);
	}
}
