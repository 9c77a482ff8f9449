/*
 * Event-thread task that sets RunPanel2's subbasin combo from two captured flags and records the
 * shown text as the combo's original value, skipping disposed panels.
 */
package hms.gui.basin;

import hms.Messages;

class SetSubbasinTask implements Runnable {
    final boolean applySubbasins;
    final boolean precipSelected;
    final RunPanel2 owner;

    SetSubbasinTask(RunPanel2 panel, boolean apply, boolean precip) {
        owner = panel;
        applySubbasins = apply;
        precipSelected = precip;
    }

    @Override
    public void run() {
        if (owner.disposed) {
            return;
        }
        // Either flag gives Yes; for example applySubbasins false with precipSelected true still
        // shows Yes. Only both false gives No.
        if (applySubbasins || precipSelected) {
            owner.subbasinCombo.setSelectedItem(Messages.getString("Run_Apply_Subbasins_Yes"));
            owner.subbasinCombo.setOriginalValue(Messages.getString("Run_Apply_Subbasins_Yes"));
        } else {
            owner.subbasinCombo.setSelectedItem(Messages.getString("Run_Apply_Subbasins_No"));
            owner.subbasinCombo.setOriginalValue(Messages.getString("Run_Apply_Subbasins_No"));
        }
    }
}
