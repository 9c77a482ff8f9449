/*
 * Closes the zone configuration dialog when the observed basin model reports that a run has
 * started. unregister drops the dialog reference, so callbacks that still arrive afterwards do
 * nothing.
 */
package hms.gui.forecast;

import hms.model.basin.BasinAdapter;
import hms.model.basin.BasinModel3;

class BasinObserver extends BasinAdapter {
    private ZoneConfigDialog2 dialog;

    final ZoneConfigDialog2 outerDialog;

    public BasinObserver(ZoneConfigDialog2 outerDialog, ZoneConfigDialog2 dialog, BasinModel3 basin) {
        super(basin);
        this.outerDialog = outerDialog;
        this.dialog = dialog;
    }

    @Override
    public void unregister() {
        super.unregister();
        dialog = null;
    }

    @Override
    public void onRunStarted() {
        try {
            // Once unregister has nulled the dialog, this call throws, and the empty catch turns
            // the callback into a no-op.
            dialog.scheduleClose();
        } catch (NullPointerException ex) {
        }
    }
}
