package hms.model.met.evap;

import hms.model.TimeStep;
import hms.model.met.HumidityMeasureType;
import hms.model.met.MetComponent;
import hms.model.met.MetListener3;
import hms.model.met.MetParameters;

/**
 * Gives a Penman-Monteith method the met state of its subbasin for a time step, and keeps the old
 * method-level gage names on the subbasin's own components. Any change to a part of the subbasin's
 * met component is passed on to the method's listeners.
 */
class EtStateHelper implements MetListener3 {
    private MetComponent met;
    private EtMethod owner;

    EtStateHelper(MetComponent met, EtMethod owner) {
        this.met = met;
        this.owner = owner;
        met.addListener(this);
    }

    void setAirTemperatureGage(String value) {
        met.getAirTemperature().setParameterString(value);
    }

    void setDewPointGage(String value) {
        met.getDewPoint().setDewPointGageName(value);
    }

    void setHumidityGage(String value) {
        met.getDewPoint().setHumidityGageName(value);
    }

    void setWindSpeedGage(String value) {
        met.getWindSpeed().setGageName(value);
    }

    HumidityMeasureType getVaporPressureType() {
        return met.getHumidityMethod();
    }

    MetParameters buildParameters(TimeStep t) {
        return met.fillValues(t);
    }

    double getAirTemperature(TimeStep t) {
        return met.getAirTemperatureValue(t);
    }

    double getDewPoint(TimeStep t) {
        return met.getDewPointValue(t);
    }

    double getHumidity(TimeStep t) {
        return met.getHumidityValue(t);
    }

    double getWindSpeed(TimeStep t) {
        return met.getWindSpeedValue(t);
    }

    @Override
    public void release() {
        // A second call finds the references cleared and does nothing.
        if (met != null) {
            met.removeListener(this);
            met = null;
        }
        owner = null;
    }

    private void partChanged() {
        if (owner != null) {
            owner.notifyUpdated();
        }
    }

    @Override
    public void valueChanged(String part) {
        partChanged();
    }

    @Override
    public void titleChanged(String part) {
        partChanged();
    }

    @Override
    public void sourceChanged(String part) {
        partChanged();
    }

    @Override
    public void seriesChanged(String part) {
        partChanged();
    }

    @Override
    public void noteChanged(String part) {
        partChanged();
    }
}
