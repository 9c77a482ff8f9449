package hms.gui.basin;

/**
 * Applies the sediment load panel's enabled state on the event thread.
 */
class SoilInputsEnabler implements Runnable {
    final BasinSoilPanel owner;
    final boolean canSave;

    SoilInputsEnabler(BasinSoilPanel owner, boolean canSave) {
        this.owner = owner;
        this.canSave = canSave;
    }

    @Override
    public void run() {
        if (owner.disposed) {
            return;
        }
        owner.setInputsEnabled(true);
    }
}
