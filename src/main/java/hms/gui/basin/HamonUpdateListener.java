/*
 * Coefficient listener that refreshes a HamonEtPanel's value field each time the Hamon method
 * reports a coefficient change.
 */
package hms.gui.basin;

import hms.ParameterValue;
import hms.model.met.evap.HamonCoefficientListener;
import hms.model.met.evap.HamonEtMethod;

class HamonUpdateListener extends HamonCoefficientListener {

    public HamonUpdateListener(HamonEtPanel panel, HamonEtPanel panel1, HamonEtMethod method) {
        super(method);
        outer = panel;
        this.panel = panel1;
    }

    @Override
    public void detach() {
        super.detach();
        // After detach the panel is null.
        panel = null;
    }

    @Override
    public void onCoefficientChanged(ParameterValue value) {
        try {
            // Once detached, a late notification throws a NullPointerException here, and it is
            // swallowed.
            panel.refreshValue();
        } catch (NullPointerException e) {}
    }

    final HamonEtPanel outer;
    private HamonEtPanel panel;
}
