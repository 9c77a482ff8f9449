package hms.map.style;

import hms.model.data.summary.StatisticType;

/**
 * Map tooltip setting "Baseflow": the element's baseflow volume result.
 */
public class Style6 extends MeasureStyle {

    public Style6() {
        super(StatisticType.BASEFLOW_VOLUME);
    }
}
