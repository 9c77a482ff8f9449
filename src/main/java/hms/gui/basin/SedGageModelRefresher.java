/*
 * Rebuilds a sediment panel's gage combo from the project's sediment-load gages on the Swing event
 * thread, carrying over the current selection and original value. The sorted names follow a
 * leading None entry, and updateEnabled then recomputes which controls can be used.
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

class SedGageModelRefresher implements Runnable {

    final SedimentElementPanel owner;

    SedGageModelRefresher(SedimentElementPanel sedgradepanelbase) {
        super();
        owner = sedgradepanelbase;
    }

    @Override
    public void run() {
        if (owner.disposed) {
            return;
        }
        // Captured before setModel replaces the list, so they can be reapplied to the new one.
        String s = (String) owner.gageCombo.getSelectedItem();
        String s1 = owner.gageCombo.getOriginalValue();
        java.util.List list = ProjectDataRegistry.getGageData().getGages(GageType.SEDIMENT_LOAD);
        Vector vector = new Vector();
        int i = list.size();
        for (int j = 0; j < i; j++) {
            vector.add(((DataEntry) list.get(j)).getName());
        }

        Collections.sort(vector, DataUtil.nameComparator());
        // Added after sorting so None stays first.
        vector.add(0, Messages.getString("SSG_SedGage_None"));
        owner.gageCombo.setModel(new DefaultComboBoxModel(vector));
        if (s != null && s.length() > 0) {
            owner.gageCombo.setSelectedItem(s);
            // A previous selection that is no longer listed, e.g. a renamed or removed gage, falls
            // back to None.
            if (owner.gageCombo.getSelectedItem() == null) {
                owner.gageCombo.setSelectedItem(Messages.getString("SSG_SedGage_None"));
                owner.gageCombo.setOriginalValue(Messages.getString("SSG_SedGage_None"));
            }
        } else {
            owner.gageCombo.setSelectedItem(Messages.getString("SSG_SedGage_None"));
            owner.gageCombo.setOriginalValue(Messages.getString("SSG_SedGage_None"));
        }
        // The earlier original value overrides the None fallback, keeping the baseline at what was
        // loaded.
        if (s1 != null && s1.length() > 0) {
            owner.gageCombo.setOriginalValue(s1);
        }
        owner.updateEnabled();
    }
}
