/*
 * Orders basin elements by name through compareByName; the raw Comparator casts both arguments, so
 * a non-element argument throws ClassCastException.
 */
package hms.model.basin;

import java.util.Comparator;

public class ComponentComparator implements Comparator {

    public int compareComponents(BasinElement2 c1, BasinElement2 c2) {
        return (c1.compareByName(c2));
    }

    @Override
    public int compare(Object o1, Object o2) {
        return (compareComponents((BasinElement2) o1, (BasinElement2) o2));
    }

}
