/*
 * Raw Comparator that casts both arguments to ExplorerNode and orders them by collated item name
 * through compareByName.
 */
package hms.gui.explorer;

import java.util.Comparator;

class NodeNameComparator implements Comparator {
    public int compareNodes(ExplorerNode n1, ExplorerNode n2) {
        return n1.compareByName(n2);
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareNodes((ExplorerNode) o1, (ExplorerNode) o2);
    }
}
