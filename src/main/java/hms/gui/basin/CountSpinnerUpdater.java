/*
 * Runnable that sets the owner reach panel's subreach spinner to the given count and records it as
 * the spinner's initial value. An IllegalArgumentException from setInitialValue is swallowed, and
 * a disposed owner is skipped.
 */
package hms.gui.basin;

class CountSpinnerUpdater implements Runnable {
    final Integer value;
    final ReachEditPanel owner;
    CountSpinnerUpdater(ReachEditPanel owner, Integer value) {
        this.owner = owner;
        this.value = value;
    }
    @Override
    public void run() {
        if (owner.disposed) { return; }
        owner.subreachesSpinner.setValue(value);
        try {
            owner.subreachesSpinner.setInitialValue(value.intValue());
        } catch (IllegalArgumentException ex) {
        }
    }
}
