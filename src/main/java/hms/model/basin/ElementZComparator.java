/*
 * Sorts links by the sort value of each link's upstream element, in descending order: upstream
 * values 5.0 and 2.0 give -1, so the first link sorts ahead.
 */
package hms.model.basin;

import java.util.Comparator;

class ElementZComparator implements Comparator {

    public int compareElements(BasinElementType e1, BasinElementType e2) {
        BasinElement2 c1 = e1.getUpstream().getElement(), c2 = e2.getUpstream().getElement();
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
        return (compareElements((BasinElementType) o1, (BasinElementType) o2));
    }
}
