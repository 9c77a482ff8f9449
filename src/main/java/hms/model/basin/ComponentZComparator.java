/*
 * Sorts elements by sort value in descending order: values 5.0 and 2.0 give -1, which puts 5.0
 * first. Equal values, or a NaN on either side, compare as 0.
 */
package hms.model.basin;

import java.util.Comparator;

public class ComponentZComparator implements Comparator {

    public int compareByZ(BasinElement2 c1, BasinElement2 c2) {
        double z1 = c1.getSortValue(), z2 = c2.getSortValue();
        if (z1 < z2) {
            return 1;
        } else if (z1 > z2) {
            return -1;
        } else {
            return 0;
        }
    }

    @Override
    public int compare(Object o1, Object o2) {
        return (compareByZ((BasinElement2) o1, (BasinElement2) o2));
    }
}
