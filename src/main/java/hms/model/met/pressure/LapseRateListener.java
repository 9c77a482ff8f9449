/*
 * Listener type whose lapse-rate-mode callback does nothing unless a subclass overrides it.
 */
package hms.model.met.pressure;

import hms.model.met.temperature.LapseRateMode;

public class LapseRateListener extends hms.model.met.MetListener {

    public void onLapseRateChanged(LapseRateMode mode) {
    }
}
