package hms.model.analysis;

import java.util.Comparator;

/**
 * Compares DepthAreaAnalysis objects
 */
public class DepthAreaComparator implements Comparator
{
    /**
     * Constructs a comparator which compares one DepthAreaAnalysis to another
     */
    public DepthAreaComparator() {}

    /**
     * Compares a DepthAreaAnalysis pair, runs DepthAreaAnalysis.compareByName
     *
     * @param d1 first analysis
     * @param d2 second analysis
     */
    public int compareSamplers(DepthAreaAnalysis d1, DepthAreaAnalysis d2)
    {
        // The order is whatever compareByName defines.
        return (d1.compareByName(d2));
    }

    /**
     * @param o1 first object
     * @param o2 second object
     * @return result of comparing the two objects
     */
    @Override
    public int compare(Object o1, Object o2)
    {
        // The raw Comparator casts blindly; arguments that are not a DepthAreaAnalysis throw
        // ClassCastException.
        return compareSamplers((DepthAreaAnalysis)o1, (DepthAreaAnalysis)o2);
    }
}
