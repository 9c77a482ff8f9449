package hms.gui.basin;

import hms.Messages;

/**
 * Applies a grade curve name on the event thread; empty or unknown names fall back to None, and
 * both selection and baseline are set.
 */
class GradeCurveSelectionUpdater implements Runnable {

    final String str;
    final SedGradePanel owner;

    GradeCurveSelectionUpdater(SedGradePanel sedgradepanel, String s) {
        owner = sedgradepanel;
        str = s;
    }

    @Override
    public void run() {
        if (owner.disposed) {
            return;
        }
        if (str != null && str.length() > 0) {
            owner.gradeCombo.setSelectedItem(str);
            owner.gradeCombo.setOriginalValue(str);
            if (owner.gradeCombo.getSelectedItem() == null) {
                owner.gradeCombo.setSelectedItem(Messages.getString("RSP_GradeCurve_None"));
                owner.gradeCombo.setOriginalValue(Messages.getString("RSP_GradeCurve_None"));
            }
        } else {
            owner.gradeCombo.setSelectedItem(Messages.getString("RSP_GradeCurve_None"));
            owner.gradeCombo.setOriginalValue(Messages.getString("RSP_GradeCurve_None"));
        }
    }
}
