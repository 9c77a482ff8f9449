/*
 * Runnable that shows a grade curve name in the owner soil panel's grade curve combo, setting both
 * the selection and the original value. A null or empty name selects the localized none entry
 * instead, and a disposed owner is skipped.
 */
package hms.gui.basin;

import hms.Messages;

class GradeCurveUpdater implements Runnable {
    final String value;
    final BasinSoilPanel owner;
    GradeCurveUpdater(BasinSoilPanel owner, String value) {
        this.owner = owner;
        this.value = value;
    }
    @Override
    public void run() {
        if (owner.disposed) { return; }
        if (value != null && value.length() > 0) {
            owner.gradeCurveCombo.setSelectedItem(value);
            owner.gradeCurveCombo.setOriginalValue(value);
            // If the combo still reports no selection after the name was set, the none entry
            // replaces both the selection and the original value.
            if (owner.gradeCurveCombo.getSelectedItem() == null) {
                owner.gradeCurveCombo.setSelectedItem(Messages.getText("SSA_GradeCurve_None"));
                owner.gradeCurveCombo.setOriginalValue(Messages.getText("SSA_GradeCurve_None"));
            }
        } else {
            owner.gradeCurveCombo.setSelectedItem(Messages.getText("SSA_GradeCurve_None"));
            owner.gradeCurveCombo.setOriginalValue(Messages.getText("SSA_GradeCurve_None"));
        }
    }
}
