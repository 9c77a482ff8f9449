/*
 * Selects a gage name in a sediment panel's gage combo on the Swing event thread and records it as
 * the combo's original value.
 */
package hms.gui.basin;

import hms.Messages;

class SedGageSelector implements Runnable {

    final String str;
    final SedimentElementPanel owner;

    SedGageSelector(SedimentElementPanel sedgradepanelbase, String s) {
        super();
        owner = sedgradepanelbase;
        str = s;
    }

    @Override
    public void run() {
        if (owner.disposed) {
            return;
        }
        // A null or empty name, or one the combo cannot select, e.g. a gage that no longer exists,
        // leaves both selection and original value at the SSG None entry.
        if (str != null && str.length() > 0) {
            owner.gageCombo.setSelectedItem(str);
            owner.gageCombo.setOriginalValue(str);
            if (owner.gageCombo.getSelectedItem() == null) {
                owner.gageCombo.setSelectedItem(Messages.getString("SSG_SedGage_None"));
                owner.gageCombo.setOriginalValue(Messages.getString("SSG_SedGage_None"));
            }
        } else {
            owner.gageCombo.setSelectedItem(Messages.getString("SSG_SedGage_None"));
            owner.gageCombo.setOriginalValue(Messages.getString("SSG_SedGage_None"));
        }
    }
}
