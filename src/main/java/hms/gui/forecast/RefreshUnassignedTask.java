/*
 * Event-thread task that rebuilds the unassigned-names list from the zone configuration and
 * installs it in the dialog.
 */
package hms.gui.forecast;

import javax.swing.DefaultListModel;

class RefreshUnassignedTask implements Runnable {
    final ZoneConfigDialog2 dialog;

    RefreshUnassignedTask(ZoneConfigDialog2 dialog) {
        this.dialog = dialog;
    }

    public void run() {
        DefaultListModel model = dialog.createUnassignedModel();
        dialog.unassignedList.setModel(model);
    }
}
