/*
 * Runs on the Swing event thread to select a named dataset in a reach panel's flow-table combo
 * box, and records that name as the original value.
 */
package hms.gui.basin;

import hms.Messages;

/** Re-selects the flow-table combo-box item and updates the de-facto label text. */
class SetFlowTableSelectionTask implements Runnable {
    final ReachEditPanel owner;
    final String value;
    SetFlowTableSelectionTask(ReachEditPanel panel, String value) {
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
            owner.flowTableCombo.setSelectedItem(value);
            owner.flowTableCombo.setOriginalValue(value);
            if (owner.flowTableCombo.getSelectedItem()==null) {
                owner.flowTableCombo.setSelectedItem(Messages.getText("HMC_FlowTable_None"));
                owner.flowTableCombo.setOriginalValue(Messages.getText("HMC_FlowTable_None"));
            }
        } else {
            owner.flowTableCombo.setSelectedItem(Messages.getText("HMC_FlowTable_None"));
            owner.flowTableCombo.setOriginalValue(Messages.getText("HMC_FlowTable_None"));
        }
    }
}
