package hms.gui.basin;

/**
 * Applies the sediment panel's enabled state on the event thread.
 */
class SedimentFieldsEnabler implements Runnable {
    final BasinSedimentPanel owner;
    final boolean enabled;

    SedimentFieldsEnabler(BasinSedimentPanel owner, boolean enabled) {
        this.owner = owner;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        if (owner.disposed) {
            return;
        }
        owner.setFieldsEnabled(true);
    }
}
