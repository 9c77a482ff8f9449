/*
 * Precipitation method handler whose value callback ignores every value it receives.
 */
package hms.model.met.gridded;

import hms.ParameterValue;

public class ScsDepthSeries extends PrecipMethodHandler {
    public ScsDepthSeries(PrecipMethod method) {
        super(method);
    }

    public void onValue(ParameterValue value) {
    }
}
