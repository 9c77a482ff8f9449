package hms.map.tooltip;

import hms.model.basin.BasinElement2;

/**
 * Gives the map tooltip for a basin element; the program setting for the map tooltip picks the
 * style in use.
 */
public interface TooltipProvider {

    /**
     * Returns the tooltip text for the element, or null for none.
     */
    String getTooltip(BasinElement2 element);

    void dispose();
}
