/*
 * Selects a gage name in a SedGradePanel's gage combo on the Swing event thread and records it as
 * the original value; refreshSedGageSelection(false) posts it.
 */
package hms.gui.basin;

import hms.Messages;

class SedGageSelectionUpdater implements Runnable {

    final String str;
    final SedGradePanel owner;

    SedGageSelectionUpdater(SedGradePanel sedgradepanel, String s) {
        super();
        owner = sedgradepanel;
        str = s;
    }

    @Override
    public void run() {
        if (owner.disposed) {
            return;
        }
        // A null or empty name, or one the combo cannot select, e.g. a gage that was deleted,
        // leaves selection and original value at the RSP None entry.
        if (str != null && str.length() > 0) {
            owner.gageCombo.setSelectedItem(str);
            owner.gageCombo.setOriginalValue(str);
            if (owner.gageCombo.getSelectedItem() == null) {
                owner.gageCombo.setSelectedItem(Messages.getString("RSP_SedGage_None"));
                owner.gageCombo.setOriginalValue(Messages.getString("RSP_SedGage_None"));
            }
        } else {
            owner.gageCombo.setSelectedItem(Messages.getString("RSP_SedGage_None"));
            owner.gageCombo.setOriginalValue(Messages.getString("RSP_SedGage_None"));
        }
    }
}
