/*
 * Orders table rows by delegating to ElementView.compareElements; compare throws
 * ClassCastException for an argument that is not an ElementView.
 */
package hms.gui.basin.table;

import hms.gui.basin2.ElementView;

import java.util.Comparator;

@SuppressWarnings("unchecked")
class ItemComparator implements Comparator {

	public int compareItems(ElementView obj1, ElementView obj2) {
		return ElementView.compareElements(obj1, obj2);
	}

	@Override
	public int compare(Object obj1, Object obj2) {
		return compareItems((ElementView) obj1, (ElementView) obj2);
	}

}
