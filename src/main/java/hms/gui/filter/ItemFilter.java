package hms.gui.filter;

import hms.gui.basin2.ElementView;

import java.util.List;

/**
 * Implementations here remove views from the given list in place and return that same list, so it
 * must be mutable.
 */
public interface ItemFilter {
    /**
     * Filter the given list of elements.
     *
     * @param elementViews list to filter.
     * @return filtered list.
     */
    List<ElementView> filter(List<ElementView> elementViews);
}
