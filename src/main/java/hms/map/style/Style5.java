package hms.map.style;

import hms.model.data.summary.StatisticType;

/**
 * Map tooltip setting "Excess": the element's excess volume result.
 */
public class Style5 extends MeasureStyle {

    public Style5() {
        super(StatisticType.EXCESS_VOLUME);
    }
}
