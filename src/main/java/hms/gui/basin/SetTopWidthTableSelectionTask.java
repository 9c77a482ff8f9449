/*
 * Runs on the Swing event thread to select a named dataset in a reach panel's top-width-table
 * combo box, and records that name as the original value.
 */
package hms.gui.basin;

import hms.Messages;

/** Re-selects the top-width-table combo-box item and updates the de-facto label text. */
class SetTopWidthTableSelectionTask implements Runnable {
    final ReachEditPanel owner;
    final String value;
    SetTopWidthTableSelectionTask(ReachEditPanel panel, String value) {
        this.owner = panel;
        this.value = value;
    }
    @Override
    public void run() {
        // Panel may have been disposed.
        if (owner.disposed) return;
        // A null or empty name, or one that reads back as no selection after setSelectedItem, puts
        // both the selection and the original value on the localized None entry.
        if (value!=null && value.length()>0) {
            owner.topWidthTableCombo.setSelectedItem(value);
            owner.topWidthTableCombo.setOriginalValue(value);
            if (owner.topWidthTableCombo.getSelectedItem()==null) {
                owner.topWidthTableCombo.setSelectedItem(Messages.getText("HMC_TopWidthTable_None"));
                owner.topWidthTableCombo.setOriginalValue(Messages.getText("HMC_TopWidthTable_None"));
            }
        } else {
            owner.topWidthTableCombo.setSelectedItem(Messages.getText("HMC_TopWidthTable_None"));
            owner.topWidthTableCombo.setOriginalValue(Messages.getText("HMC_TopWidthTable_None"));
        }
    }
}
