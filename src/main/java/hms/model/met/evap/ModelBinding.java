/*
 * Mutable pair of a time step and an air temperature method whose accessors are package-private;
 * both fields stay null until set.
 */
package hms.model.met.evap;

import hms.model.TimeStep;
import hms.model.met.temperature.AirTemperatureMethod;

/**
 * Holds a time step and an air temperature method.
 */
public class ModelBinding {
    private TimeStep model;
    private AirTemperatureMethod method;

    TimeStep getModel() {
        return model;
    }

    void setModel(TimeStep model) {
        this.model = model;
    }

    AirTemperatureMethod getMethod() {
        return method;
    }

    void setMethod(AirTemperatureMethod method) {
        this.method = method;
    }
}
