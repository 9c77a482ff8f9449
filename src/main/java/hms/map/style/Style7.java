package hms.map.style;

import hms.model.data.summary.StatisticType;

/**
 * Map tooltip setting "Runoff": the element's direct runoff volume result.
 */
public class Style7 extends MeasureStyle {

    public Style7() {
        super(StatisticType.DIRECTFLOW_VOLUME);
    }
}
