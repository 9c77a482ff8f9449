/*
 * Orders EnsembleAnalysis objects by compareByName; the raw compare casts both arguments, so other
 * types throw ClassCastException.
 */
package hms.model.ensemble;

import java.util.Comparator;

public class EnsembleComparator implements Comparator {
    public int compareRuns(EnsembleAnalysis left, EnsembleAnalysis right) {
        return left.compareByName(right);
    }

    @Override
    public int compare(Object left, Object right) {
        return compareRuns((EnsembleAnalysis) left, (EnsembleAnalysis) right);
    }
}
