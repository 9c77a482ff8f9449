package hms.map.style;

import hms.model.data.summary.StatisticType;

/**
 * Map tooltip setting "Loss": the element's loss volume result.
 */
public class Style4 extends MeasureStyle {

    public Style4() {
        super(StatisticType.LOSS_VOLUME);
    }
}
