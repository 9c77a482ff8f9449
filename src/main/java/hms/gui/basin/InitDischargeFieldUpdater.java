/*
 * Runnable that resets the reach editor's initial discharge field to the given text, skipping a
 * panel disposed before it runs.
 */
package hms.gui.basin;

class InitDischargeFieldUpdater implements Runnable {
    final String value;
    final ReachEditPanel owner;
    InitDischargeFieldUpdater(ReachEditPanel owner, String value) {
        this.owner = owner;
        this.value = value;
    }
    @Override
    public void run() {
        if (owner.disposed) { return; }
        owner.initialDischargeField.resetText(value);
    }
}
