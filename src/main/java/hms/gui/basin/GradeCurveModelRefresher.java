/*
 * Rebuilds a sediment panel's grade-curve combo from the project's diameter-percent tables on the
 * Swing event thread, keeping the current selection and the combo's original value where it can.
 * Table names are sorted with the shared name comparator and a None entry is put first;
 * updateEnabled then recomputes which controls can be used.
 */
package hms.gui.basin;

import hms.Messages;
import hms.model.data.DataObserver;
import hms.model.data.DataUtil;
import hms.model.data.PairedDataType;
import hms.model.data.ProjectDataRegistry;

import java.util.Collections;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

class GradeCurveModelRefresher implements Runnable {

    final SedimentElementPanel owner;

    GradeCurveModelRefresher(SedimentElementPanel sedgradepanelbase) {
        super();
        owner = sedgradepanelbase;
    }

    @Override
    public void run() {
        if (owner.disposed) {
            return;
        }
        // Selection and original value are read before the model is replaced so they can be
        // reapplied to the new list.
        String s = (String) owner.gradeCombo.getSelectedItem();
        String s1 = owner.gradeCombo.getOriginalValue();
        java.util.List list = ProjectDataRegistry.getPairedDataContainer().getTables(PairedDataType.DIAMETER_PERCENT_TABLE);
        Vector vector = new Vector(list.size());
        for (int i = 0; i < list.size(); i++) {
            vector.add(((DataObserver) list.get(i)).getName());
        }

        Collections.sort(vector, DataUtil.nameComparator());
        // Inserted after sorting, so None stays at index 0 whatever the names sort to.
        vector.add(0, Messages.getString("SSG_GradeCurve_None"));
        owner.gradeCombo.setModel(new DefaultComboBoxModel(vector));
        if (s != null && s.length() > 0) {
            owner.gradeCombo.setSelectedItem(s);
            // If the previous name could not be selected, e.g. its table was removed, both
            // selection and original value fall back to None.
            if (owner.gradeCombo.getSelectedItem() == null) {
                owner.gradeCombo.setSelectedItem(Messages.getString("SSG_GradeCurve_None"));
                owner.gradeCombo.setOriginalValue(Messages.getString("SSG_GradeCurve_None"));
            }
        } else {
            owner.gradeCombo.setSelectedItem(Messages.getString("SSG_GradeCurve_None"));
            owner.gradeCombo.setOriginalValue(Messages.getString("SSG_GradeCurve_None"));
        }
        // A stored original value is restored last and overrides any None set above, so the
        // baseline stays what was loaded rather than the fallback.
        if (s1 != null && s1.length() > 0) {
            owner.gradeCombo.setOriginalValue(s1);
        }
        owner.updateEnabled();
    }
}
