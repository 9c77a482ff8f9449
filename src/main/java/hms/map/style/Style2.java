package hms.map.style;

import hms.map.tooltip.TooltipProvider;
import hms.model.basin.BasinElement2;

/**
 * Map tooltip setting "Description": the element description, getPath on the element.
 */
public class Style2 implements TooltipProvider {

    @Override
    public String getTooltip(BasinElement2 element) {
        return element.getPath();
    }

    @Override
    public void dispose() {
    }
}
