/*
 * Runnable that selects the subinterval combo entry for an integer count and records that entry as
 * the combo's original value. The count is compared against a fixed list of exact values, and each
 * match picks one localized entry. Any value not in the list falls through to the hour entry, and
 * a disposed owner is skipped.
 */
package hms.gui.basin;

import hms.Messages;

class SubintervalUpdater implements Runnable {
    /**
     * The branches treat this as a count of seconds: 1 to 30 map to second entries and 60 to 1800
     * map to minute entries, so 120 selects the 2min entry.
     */
    final int value;
    final ReachEditPanel owner;
    SubintervalUpdater(ReachEditPanel owner, int value) {
        this.owner = owner;
        this.value = value;
    }
    @Override
    public void run() {
        if (owner.disposed) { return; }
        // Matches are exact; a value between listed ones, such as 7 or 45, matches no branch.
        if (value == 1) {
            owner.subintervalCombo.setSelectedItem(Messages.getText("HMC_Subinterval_1sec"));
            owner.subintervalCombo.setOriginalValue(Messages.getText("HMC_Subinterval_1sec"));
        } else if (value == 2) {
            owner.subintervalCombo.setSelectedItem(Messages.getText("HMC_Subinterval_2sec"));
            owner.subintervalCombo.setOriginalValue(Messages.getText("HMC_Subinterval_2sec"));
        } else if (value == 3) {
            owner.subintervalCombo.setSelectedItem(Messages.getText("HMC_Subinterval_3sec"));
            owner.subintervalCombo.setOriginalValue(Messages.getText("HMC_Subinterval_3sec"));
        } else if (value == 4) {
            owner.subintervalCombo.setSelectedItem(Messages.getText("HMC_Subinterval_4sec"));
            owner.subintervalCombo.setOriginalValue(Messages.getText("HMC_Subinterval_4sec"));
        } else if (value == 5) {
            owner.subintervalCombo.setSelectedItem(Messages.getText("HMC_Subinterval_5sec"));
            owner.subintervalCombo.setOriginalValue(Messages.getText("HMC_Subinterval_5sec"));
        } else if (value == 6) {
            owner.subintervalCombo.setSelectedItem(Messages.getText("HMC_Subinterval_6sec"));
            owner.subintervalCombo.setOriginalValue(Messages.getText("HMC_Subinterval_6sec"));
        } else if (value == 10) {
            owner.subintervalCombo.setSelectedItem(Messages.getText("HMC_Subinterval_10sec"));
            owner.subintervalCombo.setOriginalValue(Messages.getText("HMC_Subinterval_10sec"));
        } else if (value == 15) {
            owner.subintervalCombo.setSelectedItem(Messages.getText("HMC_Subinterval_15sec"));
            owner.subintervalCombo.setOriginalValue(Messages.getText("HMC_Subinterval_15sec"));
        } else if (value == 20) {
            owner.subintervalCombo.setSelectedItem(Messages.getText("HMC_Subinterval_20sec"));
            owner.subintervalCombo.setOriginalValue(Messages.getText("HMC_Subinterval_20sec"));
        } else if (value == 30) {
            owner.subintervalCombo.setSelectedItem(Messages.getText("HMC_Subinterval_30sec"));
            owner.subintervalCombo.setOriginalValue(Messages.getText("HMC_Subinterval_30sec"));
        } else if (value == 60) {
            // Each minute branch tests its count in seconds, so 300 selects 5min and 900 selects
            // 15min.
            owner.subintervalCombo.setSelectedItem(Messages.getText("HMC_Subinterval_1min"));
            owner.subintervalCombo.setOriginalValue(Messages.getText("HMC_Subinterval_1min"));
        } else if (value == 120) {
            owner.subintervalCombo.setSelectedItem(Messages.getText("HMC_Subinterval_2min"));
            owner.subintervalCombo.setOriginalValue(Messages.getText("HMC_Subinterval_2min"));
        } else if (value == 180) {
            owner.subintervalCombo.setSelectedItem(Messages.getText("HMC_Subinterval_3min"));
            owner.subintervalCombo.setOriginalValue(Messages.getText("HMC_Subinterval_3min"));
        } else if (value == 240) {
            owner.subintervalCombo.setSelectedItem(Messages.getText("HMC_Subinterval_4min"));
            owner.subintervalCombo.setOriginalValue(Messages.getText("HMC_Subinterval_4min"));
        } else if (value == 300) {
            owner.subintervalCombo.setSelectedItem(Messages.getText("HMC_Subinterval_5min"));
            owner.subintervalCombo.setOriginalValue(Messages.getText("HMC_Subinterval_5min"));
        } else if (value == 360) {
            owner.subintervalCombo.setSelectedItem(Messages.getText("HMC_Subinterval_6min"));
            owner.subintervalCombo.setOriginalValue(Messages.getText("HMC_Subinterval_6min"));
        } else if (value == 600) {
            owner.subintervalCombo.setSelectedItem(Messages.getText("HMC_Subinterval_10min"));
            owner.subintervalCombo.setOriginalValue(Messages.getText("HMC_Subinterval_10min"));
        } else if (value == 900) {
            owner.subintervalCombo.setSelectedItem(Messages.getText("HMC_Subinterval_15min"));
            owner.subintervalCombo.setOriginalValue(Messages.getText("HMC_Subinterval_15min"));
        } else if (value == 1200) {
            owner.subintervalCombo.setSelectedItem(Messages.getText("HMC_Subinterval_20min"));
            owner.subintervalCombo.setOriginalValue(Messages.getText("HMC_Subinterval_20min"));
        } else if (value == 1800) {
            owner.subintervalCombo.setSelectedItem(Messages.getText("HMC_Subinterval_30min"));
            owner.subintervalCombo.setOriginalValue(Messages.getText("HMC_Subinterval_30min"));
        } else {
            owner.subintervalCombo.setSelectedItem(Messages.getText("HMC_Subinterval_1hr"));
            owner.subintervalCombo.setOriginalValue(Messages.getText("HMC_Subinterval_1hr"));
        }
    }
}
