/*
 * Wraps a barometric pressure method as a MetMethod through the base constructor.
 */
package hms.model.met.pressure;

import hms.model.met.MetMethod;

public class BarometricPressureMethodHolder extends MetMethod {

    public BarometricPressureMethodHolder(BarometricPressureMethod2 com) {
        super(com);
    }
}
