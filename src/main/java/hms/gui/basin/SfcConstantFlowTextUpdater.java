package hms.gui.basin;

/**
 * Shows the source element's new name in the constant flow panel, on the event thread.
 */
class SfcConstantFlowTextUpdater implements Runnable {
    final SfcPanel owner;
    final String name;

    SfcConstantFlowTextUpdater(SfcPanel owner, String name) {
        this.owner = owner;
        this.name = name;
    }

    @Override
    public void run() {
        if (owner.disposed) {
            return;
        }
        owner.nameLabel.setText(name);
    }
}
