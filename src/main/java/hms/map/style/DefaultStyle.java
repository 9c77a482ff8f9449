package hms.map.style;

import hms.map.tooltip.TooltipProvider;
import hms.model.basin.BasinElement2;

/**
 * Map tooltip setting "None": elements show no tooltip.
 */
public class DefaultStyle implements TooltipProvider {

    @Override
    public String getTooltip(BasinElement2 element) {
        return null;
    }

    @Override
    public void dispose() {
    }
}
