package hms.gui.basin;

/**
 * Applies the sediment parameters panel's enabled state on the event thread.
 */
class ControlEnabler implements Runnable {
    final BasinParametersPanel owner;
    final boolean canEdit;

    ControlEnabler(BasinParametersPanel owner, boolean canEdit) {
        this.owner = owner;
        this.canEdit = canEdit;
    }

    @Override
    public void run() {
        if (owner.disposed) {
            return;
        }
        owner.enableControls(true);
    }
}
