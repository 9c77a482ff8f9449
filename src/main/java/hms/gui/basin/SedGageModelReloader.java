/*
 * Rebuilds a SedGradePanel's gage combo from the project's sediment-load gages on the Swing event
 * thread, keeping the current selection and original value where it can. Names are sorted, the RSP
 * None entry goes first, and enable state is recomputed at the end.
 */
package hms.gui.basin;

import hms.Messages;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;

import java.util.Collections;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

class SedGageModelReloader implements Runnable {

    final SedGradePanel owner;

    SedGageModelReloader(SedGradePanel sedgradepanel) {
        super();
        owner = sedgradepanel;
    }

    @Override
    public void run() {
        if (owner.disposed) {
            return;
        }
        // Read before the model is swapped so they can be carried into the new list.
        String s = (String) owner.gageCombo.getSelectedItem();
        String s1 = owner.gageCombo.getOriginalValue();
        java.util.List list = ProjectDataRegistry.getGageData().getGages(GageType.SEDIMENT_LOAD);
        Vector vector = new Vector();
        int i = list.size();
        for (int j = 0; j < i; j++) {
            vector.add(((DataEntry) list.get(j)).getName());
        }

        Collections.sort(vector, DataUtil.nameComparator());
        // Inserted after sorting so None stays at index 0, where the enable check and the chooser
        // loops expect it.
        vector.add(0, Messages.getString("RSP_SedGage_None"));
        owner.gageCombo.setModel(new DefaultComboBoxModel(vector));
        if (s != null && s.length() > 0) {
            owner.gageCombo.setSelectedItem(s);
            // A selection that is no longer listed falls back to None for both selection and
            // original value.
            if (owner.gageCombo.getSelectedItem() == null) {
                owner.gageCombo.setSelectedItem(Messages.getString("RSP_SedGage_None"));
                owner.gageCombo.setOriginalValue(Messages.getString("RSP_SedGage_None"));
            }
        } else {
            owner.gageCombo.setSelectedItem(Messages.getString("RSP_SedGage_None"));
            owner.gageCombo.setOriginalValue(Messages.getString("RSP_SedGage_None"));
        }
        // A stored original value wins over the None fallback above.
        if (s1 != null && s1.length() > 0) {
            owner.gageCombo.setOriginalValue(s1);
        }
        // True applies the enable state at once on this thread instead of posting another
        // ButtonEnabler.
        owner.updateEnabled(true);
    }
}
