/*
 * Receives storm start and end, peak hour, ratio, orientation, area, value and summary callbacks
 * for the HMR 52 method. Every handler is empty, so each is a no-op until overridden, and the
 * MetParameters is only passed to the superclass.
 */
package hms.model.met.gridded;

import hms.ParameterValue;

public class Hmr52EventAdapter extends PrecipMethodHandler {


    public Hmr52EventAdapter(MetParameters component) {
        super(component);
    }

    public void onStormStart(ParameterValue value) {
    }

    public void onStormEnd(ParameterValue value) {
    }

    public void onPeakHour(ParameterValue value) {
    }


   public void onRatio(ParameterValue ratio) {
    }

    public void onOrientation(ParameterValue value) {
    }

    public void onArea(ParameterValue value) {
    }


    public void onValue(double value, String unit) {
    }


    public void onSummary(ParameterValue p) {
    }
}
