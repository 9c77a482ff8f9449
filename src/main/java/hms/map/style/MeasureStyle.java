package hms.map.style;

import hms.map.tooltip.TooltipProvider;
import hms.model.basin.BasinElement2;
import hms.model.data.summary.StatisticMeasure;
import hms.model.data.summary.StatisticType;

/**
 * Map tooltip showing one summary result of the element: its name, the value and the units.
 * Elements without that result show only their name.
 */
abstract class MeasureStyle implements TooltipProvider {

    private final StatisticType type;

    MeasureStyle(StatisticType type) {
        this.type = type;
    }

    @Override
    public String getTooltip(BasinElement2 element) {
        for (StatisticMeasure measure : element.getSummaryMeasures()) {
            if (type.equals(measure.getType()) && measure.getValue() != null) {
                String units = measure.getUnits();
                return element.getName() + ": " + measure.getDisplayValue()
                        + (units == null || units.isEmpty() ? "" : " " + units);
            }
        }
        return element.getName();
    }

    @Override
    public void dispose() {
    }
}
