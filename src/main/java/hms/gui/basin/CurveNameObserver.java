/*
 * Watches a gradation curve and, when its curve name changes, asks the sediment panel to
 * resynchronise its grade combo through syncGradeCombo(false).
 */
package hms.gui.basin;

import hms.model.basin.sediment.GradationCurve;
import hms.model.basin.sediment.GradationCurveObserver;

class CurveNameObserver extends GradationCurveObserver {

    private SedimentElementPanel panel;
    final SedimentElementPanel owner;

    public CurveNameObserver(SedimentElementPanel sedgradepanelbase, SedimentElementPanel sedgradepanelbase1, GradationCurve gradationcurve) {
        super(gradationcurve);
        owner = sedgradepanelbase;
        panel = sedgradepanelbase1;
    }

    @Override
    public void detach() {
        super.detach();
        // Once the panel reference is cleared, a late callback fails on null and is swallowed
        // below, so a detached panel is never touched.
        panel = null;
    }

    @Override
    public void onCurveNameChanged(String s) {
        try {
            panel.syncGradeCombo(false);
        } catch (NullPointerException _ex) {
            return;
        }
    }
}
