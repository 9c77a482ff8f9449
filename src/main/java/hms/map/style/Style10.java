package hms.map.style;

import hms.model.data.summary.StatisticType;

/**
 * Map tooltip setting "Peak Flow": the element's peak outflow result.
 */
public class Style10 extends MeasureStyle {

    public Style10() {
        super(StatisticType.OUTFLOW_MAXIMUM);
    }
}
