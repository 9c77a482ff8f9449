/*
 * Runs on the Swing event thread to select a named dataset in a reach panel's perimeter-table
 * combo box, and records that name as the original value.
 */
package hms.gui.basin;

import hms.Messages;

/** Re-selects the perimeter-table combo-box item and updates the de-facto label text. */
class SetPerimeterTableSelectionTask implements Runnable {
    final ReachEditPanel owner;
    final String value;
    SetPerimeterTableSelectionTask(ReachEditPanel panel, String value) {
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
            owner.perimeterTableCombo.setSelectedItem(value);
            owner.perimeterTableCombo.setOriginalValue(value);
            if (owner.perimeterTableCombo.getSelectedItem()==null) {
                owner.perimeterTableCombo.setSelectedItem(Messages.getText("HMC_PerimeterTable_None"));
                owner.perimeterTableCombo.setOriginalValue(Messages.getText("HMC_PerimeterTable_None"));
            }
        } else {
            owner.perimeterTableCombo.setSelectedItem(Messages.getText("HMC_PerimeterTable_None"));
            owner.perimeterTableCombo.setOriginalValue(Messages.getText("HMC_PerimeterTable_None"));
        }
    }
}
