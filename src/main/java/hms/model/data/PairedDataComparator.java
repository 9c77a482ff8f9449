package hms.model.data;

import java.util.Comparator;

public class PairedDataComparator implements Comparator {
    public int comparePairedData(PairedData first, PairedData second) {
        // Returns -2 when the types differ, so values are compared only between objects of the
        // same type.
        return first.getType().equals(second.getType()) ? first.compareValues(second) : -2;
    }

    @Override
    public int compare(Object o1, Object o2) {
        return this.comparePairedData((PairedData) o1, (PairedData) o2);
    }
}
