/*
 * Runs on the Swing event thread to select a named dataset in a reach panel's area-table combo
 * box, and records that name as the original value.
 */
package hms.gui.basin;

import hms.Messages;

/** Re-selects the area-table combo-box item and updates the de-facto label text. */
class SetAreaTableSelectionTask implements Runnable {
    final ReachEditPanel owner;
    final String value;
    SetAreaTableSelectionTask(ReachEditPanel panel, String value) {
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
            owner.areaTableCombo.setSelectedItem(value);
            owner.areaTableCombo.setOriginalValue(value);
            if (owner.areaTableCombo.getSelectedItem()==null) {
                owner.areaTableCombo.setSelectedItem(Messages.getText("HMC_AreaTable_None"));
                owner.areaTableCombo.setOriginalValue(Messages.getText("HMC_AreaTable_None"));
            }
        } else {
            owner.areaTableCombo.setSelectedItem(Messages.getText("HMC_AreaTable_None"));
            owner.areaTableCombo.setOriginalValue(Messages.getText("HMC_AreaTable_None"));
        }
    }
}
