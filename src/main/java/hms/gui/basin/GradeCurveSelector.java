/*
 * Selects a grade-curve name in a sediment panel's grade combo on the Swing event thread and
 * records it as the combo's original value.
 */
package hms.gui.basin;

import hms.Messages;

class GradeCurveSelector implements Runnable {

    final String str;
    final SedimentElementPanel owner;

    GradeCurveSelector(SedimentElementPanel sedgradepanelbase, String s) {
        super();
        owner = sedgradepanelbase;
        str = s;
    }

    @Override
    public void run() {
        if (owner.disposed) {
            return;
        }
        // A null or empty name, or one the combo cannot select, leaves both selection and original
        // value at None; e.g. a curve name matching no listed table falls back to None.
        if (str != null && str.length() > 0) {
            owner.gradeCombo.setSelectedItem(str);
            owner.gradeCombo.setOriginalValue(str);
            if (owner.gradeCombo.getSelectedItem() == null) {
                owner.gradeCombo.setSelectedItem(Messages.getString("SSG_GradeCurve_None"));
                owner.gradeCombo.setOriginalValue(Messages.getString("SSG_GradeCurve_None"));
            }
        } else {
            owner.gradeCombo.setSelectedItem(Messages.getString("SSG_GradeCurve_None"));
            owner.gradeCombo.setOriginalValue(Messages.getString("SSG_GradeCurve_None"));
        }
    }
}
