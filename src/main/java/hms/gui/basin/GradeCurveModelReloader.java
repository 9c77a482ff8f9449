/*
 * Runnable that, unless the panel is already disposed, rebuilds the grade combo from the project's
 * diameter-percent table names. It then reapplies the previous selection and baseline to the new
 * model and finally refreshes the panel's enabled state.
 */
package hms.gui.basin;

import hms.Messages;
import hms.model.data.DataObserver;
import hms.model.data.DataUtil;
import hms.model.data.PairedDataType;
import hms.model.data.ProjectDataRegistry;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

/**
 * Rebuilds the grade curve list and keeps the pending selection and baseline, then updates the
 * enabled state.
 */
class GradeCurveModelReloader implements Runnable {

    final SedGradePanel owner;

    GradeCurveModelReloader(SedGradePanel sedgradepanel) {
        owner = sedgradepanel;
    }

    @Override
    public void run() {
        if (owner.disposed) {
            return;
        }
        // Selection and baseline are read before setModel swaps the model, since the new model
        // would not carry them over.
        String s = (String) owner.gradeCombo.getSelectedItem();
        String s1 = owner.gradeCombo.getOriginalValue();
        List list = ProjectDataRegistry.getPairedDataContainer().getTables(PairedDataType.DIAMETER_PERCENT_TABLE);
        Vector vector = new Vector(list.size());
        for (int i = 0; i < list.size(); i++) {
            vector.add(((DataObserver) list.get(i)).getName());
        }

        // Sorting comes before inserting None, so None stays first: tables named B and A give
        // None, A, B.
        Collections.sort(vector, DataUtil.nameComparator());
        vector.add(0, Messages.getString("RSP_GradeCurve_None"));
        owner.gradeCombo.setModel(new DefaultComboBoxModel(vector));
        if (s != null && s.length() > 0) {
            owner.gradeCombo.setSelectedItem(s);
            // A null selection after trying the old name falls back to None as both selection and
            // baseline.
            if (owner.gradeCombo.getSelectedItem() == null) {
                owner.gradeCombo.setSelectedItem(Messages.getString("RSP_GradeCurve_None"));
                owner.gradeCombo.setOriginalValue(Messages.getString("RSP_GradeCurve_None"));
            }
        } else {
            owner.gradeCombo.setSelectedItem(Messages.getString("RSP_GradeCurve_None"));
            owner.gradeCombo.setOriginalValue(Messages.getString("RSP_GradeCurve_None"));
        }
        // Restoring the prior baseline keeps the combo marked as modified when a pending edit or a
        // removed table changed the selection.
        if (s1 != null && s1.length() > 0) {
            owner.gradeCombo.setOriginalValue(s1);
        }
        // Runs last so enabling follows the rebuilt list and its final selection.
        owner.updateEnabled(true);
    }
}
