/*
 * Orders ElementView items by the position of their names in a given list, and falls back to
 * ElementView.compareElements when the positions tie. A name absent from the list gets -1 from
 * indexOf, so it sorts before every listed name and ties with other absent names.
 */
package hms.gui.basin.table;

import hms.gui.basin2.ElementView;

import java.util.Comparator;
import java.util.List;

class IndexComparator implements Comparator {

    private final List<String> order;

    IndexComparator(List<String> order) {
        this.order = order;
    }

    public int compareItems(ElementView first, ElementView second) {
        final String firstName = first.getName();
        final String secondName = second.getName();

        final int idx1 = order.indexOf(firstName);
        final int idx2 = order.indexOf(secondName);

        if (idx1 < idx2) return -1;
        else if (idx1 > idx2) return 1;
        else return ElementView.compareElements(first, second);

    }

    @Override
    public int compare(Object o1, Object o2) {
        // Raw Comparator: the casts throw ClassCastException for any argument that is not an
        // ElementView.
        return compareItems((ElementView) o1, (ElementView) o2);
    }
}
