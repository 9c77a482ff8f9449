/*
 * Event-thread task that sets RunPanel2's sources combo to Yes or No from a flag captured earlier.
 * The same text is recorded as the original value, and disposed panels are skipped.
 */
package hms.gui.basin;

import hms.Messages;

class SetSourcesTask implements Runnable {
    final boolean applySources;
    final RunPanel2 owner;

    SetSourcesTask(RunPanel2 panel, boolean apply) {
        owner = panel;
        applySources = apply;
    }

    @Override
    public void run() {
        if (owner.disposed) {
            return;
        }
        if (applySources) {
            owner.sourceCombo.setSelectedItem(Messages.getString("Run_Apply_Sources_Yes"));
            owner.sourceCombo.setOriginalValue(Messages.getString("Run_Apply_Sources_Yes"));
        } else {
            owner.sourceCombo.setSelectedItem(Messages.getString("Run_Apply_Sources_No"));
            owner.sourceCombo.setOriginalValue(Messages.getString("Run_Apply_Sources_No"));
        }
    }
}
