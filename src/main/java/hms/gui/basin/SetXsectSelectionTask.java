/*
 * Runs on the Swing event thread to select a named dataset in a reach panel's cross-section combo
 * box, and records that name as the original value.
 */
package hms.gui.basin;

import hms.Messages;

/** Re-selects the cross-section combo-box item and updates the de-facto label text. */
class SetXsectSelectionTask implements Runnable {
    final ReachEditPanel owner;
    final String value;
    SetXsectSelectionTask(ReachEditPanel panel, String value) {
        this.owner = panel;
        this.value = value;
    }
    @Override
    public void run() {
        // Panel may have been disposed.
        if (owner.disposed) return;
        // A null or empty name, or one that reads back as no selection, puts both the selection
        // and the original value on the localized None entry.
        if (value!=null && value.length()>0) {
            owner.crossSectionCombo.setSelectedItem(value);
            owner.crossSectionCombo.setOriginalValue(value);
            if (owner.crossSectionCombo.getSelectedItem()==null) {
                owner.crossSectionCombo.setSelectedItem(Messages.getText("HMC_Xsect_None"));
                owner.crossSectionCombo.setOriginalValue(Messages.getText("HMC_Xsect_None"));
            }
        } else {
            owner.crossSectionCombo.setSelectedItem(Messages.getText("HMC_Xsect_None"));
            owner.crossSectionCombo.setOriginalValue(Messages.getText("HMC_Xsect_None"));
        }
    }
}
