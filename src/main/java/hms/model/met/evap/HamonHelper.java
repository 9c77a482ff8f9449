package hms.model.met.evap;

import hms.model.TimeStep;
import hms.model.met.MetComponent;
import hms.model.met.MetListener3;
import hms.model.met.MetParameters;

/**
 * Gives a Hamon method the met values of its subbasin and keeps the old method-level air
 * temperature gage name on the subbasin's air temperature. Any change to a part of the subbasin's
 * met component is passed on to the method's listeners.
 */
class HamonHelper implements MetListener3 {
    private MetComponent met;
    private HamonEt owner;

    HamonHelper(MetComponent met, HamonEt owner) {
        this.met = met;
        this.owner = owner;
        met.addListener(this);
    }

    String getGageName() {
        return met.getAirTemperature().getParameterString();
    }

    void setGageName(String gageName) {
        met.getAirTemperature().setParameterString(gageName);
    }

    MetParameters getMetForTime(TimeStep ts) {
        return met.fillValues(ts);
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
