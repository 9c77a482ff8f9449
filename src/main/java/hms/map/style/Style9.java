package hms.map.style;

import hms.model.data.summary.StatisticType;

/**
 * Map tooltip setting "Discharge Volume": the element's outflow volume result.
 */
public class Style9 extends MeasureStyle {

    public Style9() {
        super(StatisticType.OUTFLOW_VOLUME);
    }
}
