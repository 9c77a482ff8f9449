/*
 * Orders trials by their own compareTo. The raw compare casts both arguments to TrialProject, so
 * any other element type throws ClassCastException.
 */
package hms.model.optimization;

import java.util.Comparator;

/**
 * Compares two Optimization instances.
 */
public class OptimizationComparator implements Comparator {

	public int compareOptimizations(TrialProject o1, TrialProject o2) {
		return o1.compareTo(o2);
	}

	/**
	 * @see java.util.Comparator#compare(Object, Object)
	 */
	@Override
	public int compare(Object a, Object b) {
		return compareOptimizations((TrialProject) a, (TrialProject) b);
	}
}
