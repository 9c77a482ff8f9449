package hms.model.data;

import java.util.Comparator;

public class PairedDataComparator implements Comparator {
    public int comparePairedData(PairedData first, PairedData second) {
        // Orders by type name when the types differ, so values are compared only between objects of the
        // same type.
        return first.getType().equals(second.getType()) ? first.compareValues(second)
                : String.valueOf(first.getType()).compareTo(String.valueOf(second.getType()));
    }

    @Override
    public int compare(Object o1, Object o2) {
        return this.comparePairedData((PairedData) o1, (PairedData) o2);
    }
}
