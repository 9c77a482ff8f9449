/*
 * Base for met methods that receive grid-name and time-shift changes from HumidityGrid; both
 * callbacks do nothing unless overridden.
 */
package hms.model.met.gage;

import hms.model.data.timeshift.TimeShiftMethod;
import hms.model.met.MetMethod;

public class HumidityGridSubscriber extends MetMethod {

    public HumidityGridSubscriber(HumidityGrid element) {
        super(element);
    }

    public void onGridName(String gridName) {
    }

    public void onInterpolation(TimeShiftMethod interpolation) {
    }
}
