package hms.gui.basin;

import hms.ParameterValue;
import hms.model.basin.flowmethod.AnnualSedimentLoadMethod;
import hms.model.basin.flowmethod.SedimentLoadListener;

/**
 * Shows the annual sediment load method's changed load and concentration exponent in the
 * sediment load panel. After release the callbacks are dropped.
 */
class SoilLoadListener extends SedimentLoadListener {
    final BasinSoilPanel owner;
    private BasinSoilPanel panel;

    SoilLoadListener(BasinSoilPanel owner, BasinSoilPanel panel, AnnualSedimentLoadMethod method) {
        super(method);
        this.owner = owner;
        this.panel = panel;
    }

    @Override
    public void release() {
        super.release();
        panel = null;
    }

    @Override
    public void onLoadChanged(ParameterValue value) {
        try {
            panel.updateAnnualLoadField();
        } catch (NullPointerException e) {
        } // released
    }

    @Override
    public void onExponentChanged(ParameterValue value) {
        try {
            panel.updateExponentField();
        } catch (NullPointerException e) {
        } // released
    }
}
