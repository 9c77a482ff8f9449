package hms.map.style;

import hms.map.tooltip.TooltipProvider;
import hms.model.basin.BasinElement2;

/**
 * Map tooltip setting "Name": the element name.
 */
public class Style1 implements TooltipProvider {

    @Override
    public String getTooltip(BasinElement2 element) {
        return element.getName();
    }

    @Override
    public void dispose() {
    }
}
