package hms.map.style;

import hms.model.data.summary.StatisticType;

/**
 * Map tooltip setting "Discharge Depth": the element's outflow depth result.
 */
public class Style8 extends MeasureStyle {

    public Style8() {
        super(StatisticType.OUTFLOW_DEPTH);
    }
}
