package hms.gui.basin;

/**
 * Writes the constant flow text captured when the task was queued, on the event thread.
 */
class SfcLabelUpdater implements Runnable {
    final SfcPanel owner;
    final String flowText;

    SfcLabelUpdater(SfcPanel owner, String flowText) {
        this.owner = owner;
        this.flowText = flowText;
    }

    @Override
    public void run() {
        if (owner.disposed) {
            return;
        }
        owner.valueField.resetText(flowText);
    }
}
