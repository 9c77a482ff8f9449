/*
 * Event-thread task that rebuilds the assigned-names list for the zone now selected in the combo
 * and installs it.
 */
package hms.gui.forecast;

import javax.swing.DefaultListModel;

class RefreshAssignedTask implements Runnable {
    final ZoneConfigDialog2 dialog;

    RefreshAssignedTask(ZoneConfigDialog2 dialog) {
        this.dialog = dialog;
    }

    public void run() {
        DefaultListModel model = dialog.createAssignedModel();
        // The new model reflects the combo's current selection, so this must run after any queued
        // combo refresh.
        dialog.assignedList.setModel(model);
    }
}
