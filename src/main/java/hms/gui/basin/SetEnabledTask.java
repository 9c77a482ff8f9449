/*
 * Event-thread task that applies RunPanel2's enabled rules using a save permission captured
 * earlier. It matches the immediate path of updateEnabledState but has no run-manager check, and
 * it skips panels that are already disposed.
 */
package hms.gui.basin;

import hms.Messages;

class SetEnabledTask implements Runnable {
    final boolean enabled;
    final RunPanel2 owner;

    SetEnabledTask(RunPanel2 panel, boolean savePermitted) {
        owner = panel;
        enabled = savePermitted;
    }

    @Override
    public void run() {
        if (owner.disposed) {
            return;
        }
        // With permission the ratio combo is enabled and the rest follow its text: None disables
        // the other three and makes the value field non-opaque, Precip enables only the value
        // field, and Flow enables all three. Any other text changes nothing more. Without
        // permission all four controls are disabled.
        if (enabled) {
            owner.ratioCombo.setEnabled(true);
            String selectedItem = (String)owner.ratioCombo.getSelectedItem();
            if (selectedItem.compareTo(Messages.getString("Run_Ratio_None")) == 0) {
                owner.subbasinCombo.setEnabled(false);
                owner.sourceCombo.setEnabled(false);
                owner.ratioValueField.setEnabled(false);
                owner.ratioValueField.setOpaque(false);
            } else if (selectedItem.compareTo(Messages.getString("Run_Ratio_Precip")) == 0) {
                owner.subbasinCombo.setEnabled(false);
                owner.sourceCombo.setEnabled(false);
                owner.ratioValueField.setEnabled(true);
                owner.ratioValueField.setOpaque(true);
            } else if (selectedItem.compareTo(Messages.getString("Run_Ratio_Flow")) == 0) {
                owner.subbasinCombo.setEnabled(true);
                owner.sourceCombo.setEnabled(true);
                owner.ratioValueField.setEnabled(true);
                owner.ratioValueField.setOpaque(true);
            }
        } else {
            owner.ratioCombo.setEnabled(false);
            owner.subbasinCombo.setEnabled(false);
            owner.sourceCombo.setEnabled(false);
            owner.ratioValueField.setEnabled(false);
        }
    }
}
