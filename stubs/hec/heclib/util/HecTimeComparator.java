// Stand-in for hec.heclib.util.HecTimeComparator (outside library, not served): orders HecTime values by instant.
package hec.heclib.util;

import java.util.Comparator;

public class HecTimeComparator implements Comparator<HecTime> {

    @Override
    public int compare(HecTime a, HecTime b) {
        return a.compareTimes(b);
    }
}
