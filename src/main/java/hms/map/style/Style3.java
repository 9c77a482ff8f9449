package hms.map.style;

import hms.model.data.summary.StatisticType;

/**
 * Map tooltip setting "Precip": the element's precipitation volume result.
 */
public class Style3 extends MeasureStyle {

    public Style3() {
        super(StatisticType.PRECIPITATION_VOLUME);
    }
}
