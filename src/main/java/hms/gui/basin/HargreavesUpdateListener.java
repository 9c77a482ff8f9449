/*
 * Coefficient listener that refreshes a HargreavesEtPanel's value field each time the Hargreaves
 * method reports a coefficient change, until the listener is detached.
 */
package hms.gui.basin;

import hms.ParameterValue;
import hms.model.met.evap.HargreavesCoefficientListener;
import hms.model.met.evap.HargreavesEtMethod;

class HargreavesUpdateListener extends HargreavesCoefficientListener {
    public HargreavesUpdateListener(HargreavesEtPanel panel,
		HargreavesEtPanel panel1, HargreavesEtMethod method) {
        super(method);
        outer = panel;
        this.panel = panel1;
    }

    @Override
    public void detach() {
        super.detach();
        // Clearing panel after the base detach means later notifications reach a null reference.
        panel = null;
    }

    @Override
    public void onCoefficientChanged(ParameterValue value) {
        try {
            // After detach this throws a NullPointerException, which is swallowed, so a detached
            // listener changes nothing.
            panel.refreshValue();
        } catch (NullPointerException e) {}
    }

    final HargreavesEtPanel outer;
    private HargreavesEtPanel panel;
}
