package hms.model.met;

import java.util.Comparator;

/**
 * Compares the met components of the subbasins (SubbasinMet) by name.
 *
 */
public class GageRecordComparator implements Comparator<MetComponent>
{
    public GageRecordComparator() {
    }

    /**
     * This gives the same order as MetComponent.compareTo: names through the shared collator.
     */
    @Override
    public int compare(MetComponent m1, MetComponent m2) {
        return m1.compareStations(m2);
    }
}
