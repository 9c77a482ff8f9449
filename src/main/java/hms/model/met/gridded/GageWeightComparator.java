package hms.model.met.gridded;

import java.util.Comparator;

/**
 * Compares two GageWeights by gage name.
 *
 */
public class GageWeightComparator implements Comparator
{
    public GageWeightComparator() {
    }

    /**
     * This gives the same order as GageWeight.compareTo.
     */
    public int compareWeights(GageWeight w1, GageWeight w2) {
        return w1.compareGage( w2 );
    }

    /**
     * Implements Comparator for GageWeight.
     *
     * @param e1 GageWeight to compare.
     * @param e2 GageWeight to compare.
     * @return negative value if e1's gage comes first alphabetically, positive value if
     * it comes after, 0 if both are the same gage.
     */
    @Override
    public int compare(Object e1, Object e2) {
        // Objects that are not GageWeights make the cast throw ClassCastException.
        return compareWeights( (GageWeight)e1, (GageWeight)e2 );
    }
}
