/*
 * Sorts elements by their position in the network's element registry, in ascending order: indices
 * 3 and 7 give 3 - 7 = -4, so the element at index 3 comes first.
 */
package hms.model.basin;

import java.util.Comparator;

public class ComponentOrderComparator implements Comparator {

    private BasinModel2 network;

    public ComponentOrderComparator(BasinModel2 network) {
        this.network = network;
    }

    public int compareByNetworkOrder(BasinElement2 c1, BasinElement2 c2) {
        return (network.getElementRegistry().getIndex(c1) - network.getElementRegistry().getIndex(c2));
    }

    @Override
    public int compare(Object o1, Object o2) {
        return (compareByNetworkOrder((BasinElement2) o1, (BasinElement2) o2));
    }
}
