package hms.model.basin;

import java.util.Iterator;
import java.util.List;

/**
 * Provide scoped tasks to test if two elements in the basin can be connected, or if an element can be connected at all.
 *
 */
public class ConnectionValidator {

	/**
	 * Return true if the "child" element is unlinked from the given
	 * "parent" element.
	 *
	 * @param u the parent element
	 * @param v the child element
	 */
	public static boolean isUnlinked(Basin u, Basin v) {
		// False if any link of u already leads to v, or if v carries u's name.
		boolean ret = true;
		for (BasinElementType link : u.getLinks()) {
			if (v.equals(link.getDownstream())) {
				ret = false;
				break;
			}
		}
		if (ret && v.matchesName(u.getName())) {
			ret = false;
		}
		return ret;
	}

	/**
	 * Check if "name" is the name of this element,
	 * or is the name of a descendant node.
	 * Return true if it is and false otherwise.
	 *
	 * @param element
	 * @param name
	 */
	public static boolean hasDescendantNamed(Basin element, String name) {
		// A null name never matches.
		if (name == null) {
			return false;
		}
		if (name.equals(element.getName())) {
			return true;
		}
		// Only the element itself and the immediate downstream of each link are checked; deeper
		// nodes are not visited.
		List links = element.getLinks();
		if (links == null || links.size() == 0) {
			return false;
		}
		Iterator iter = links.iterator();
		while (iter.hasNext()) {
			BasinElementType link = (BasinElementType) iter.next();
			if (link.getDownstream().getElement().matchesName(name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Return true if the element is dirty or a non-diversion link leads to a ready element;
	 * otherwise mark the element dirty and return false.
	 */
	public static boolean checkReady(Basin element) {
		boolean result;
		// A dirty element counts as ready without looking at its links.
		if (element.isDirty()) {
			result = true;
		} else {
			result = false;
			for (BasinElementType link : element.getLinks()) {
				// Diversion links are ignored; one ready main-path downstream element is enough.
				if (!link.isDiversion() && link.getDownstream().isReady()) {
					result = true;
					break;
				}
			}

			if (!result) {
				// Side effect: an element with no ready downstream is marked dirty before
				// returning false.
				element.setDirty(true);
			}
		}
		return result;
	}

}
