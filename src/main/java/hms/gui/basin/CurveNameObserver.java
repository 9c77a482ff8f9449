package hms.gui.basin;

import hms.model.basin.sediment.GradationCurve;
import hms.model.basin.sediment.GradationCurveObserver;

/**
 * Refreshes the grade curve selection when the watched curve's name changes, until detached.
 */
class CurveNameObserver extends GradationCurveObserver {

    private SedGradePanelBase panel;
    final SedGradePanelBase owner;

    public CurveNameObserver(SedGradePanelBase sedgradepanelbase, SedGradePanelBase sedgradepanelbase1, GradationCurve gradationcurve) {
        owner = sedgradepanelbase;
        super(gradationcurve);
        panel = sedgradepanelbase1;
    }

    @Override
    public void detach() {
        super.detach();
        panel = null;
    }

    @Override
    public void onCurveNameChanged(String s) {
        // After detach the panel is null and the event is silently dropped.
        try {
            panel.refreshGradeCurveSelection(false);
        } catch (NullPointerException _ex) {
            return;
        }
    }
}
