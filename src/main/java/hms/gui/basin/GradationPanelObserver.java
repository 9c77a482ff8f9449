/*
 * Reselects the panel's grade curve, on the event thread, when the observed curve's name changes.
 */
package hms.gui.basin;

import hms.model.basin.sediment.GradationCurve;

import java.util.logging.Level;

class GradationPanelObserver
        extends hms.model.basin.sediment.GradationCurveObserver {
    protected DebrisFlowPanel panel;

    public GradationPanelObserver(DebrisFlowPanel paramDebrisFlowPanel,
                                  GradationCurve paramGradationCurve) {
        super(paramGradationCurve);
        this.panel = paramDebrisFlowPanel;
    }

    @Override
    public void detach() {
        super.detach();
        this.panel = null;
    }

    /**
     * Once detached, panel is null and the resulting NullPointerException is logged.
     */
    @Override
    public void onCurveNameChanged(String paramString) {
        try {
            this.panel.selectGradeCurve(false);
        } catch (NullPointerException e) {
            DebrisFlowPanel.LOGGER.log(Level.SEVERE, e, e::getMessage);
        }
    }
}
