/*
 * Event-thread form of refreshZoneCombo(true). It rebuilds the combo from the current zone names,
 * keeps the previous selection by name where possible, and then re-attaches the selected-zone
 * observer.
 */
package hms.gui.forecast;

import javax.swing.DefaultComboBoxModel;

class RefreshZoneComboTask implements Runnable {
    final ZoneConfigDialog2 dialog;

    RefreshZoneComboTask(ZoneConfigDialog2 dialog) {
        this.dialog = dialog;
    }

    public void run() {
        String currSel = (String) dialog.zoneCombo.getSelectedItem();
        DefaultComboBoxModel newCBModel = dialog.createZoneComboModel();
        dialog.zoneCombo.setModel(newCBModel);
        dialog.zoneCombo.setSelectedItem(currSel);
        // If the old name is gone, selection falls back to the first zone; the item-count check
        // leaves an empty combo with no selection.
        if (dialog.zoneCombo.getSelectedIndex() < 0 && dialog.zoneCombo.getItemCount() > 0) {
            dialog.zoneCombo.setSelectedIndex(0);
        }
        // Runs last so that the detail observer follows whatever zone ended up selected.
        dialog.refreshSelectedZone();
    }
}
