/*
 * Runnable that puts an integer into the unit hydrograph panel's spinner as both current and
 * initial value, doing nothing once the panel is disposed.
 */
package hms.gui.basin;

/**
 * This class is a duplicate of {@link SpinnerValueSetter}.
 */
class SpinnerValueSetterCopy implements Runnable {

    final UnitHydroPanel owner;
    final Integer value;

    SpinnerValueSetterCopy(UnitHydroPanel owner, Integer integer) {
        this.owner = owner;
        this.value = integer;
    }

    @Override
    public void run() {

        // Runs later than it was queued, so the panel may already be gone.
        if (owner.disposed) {
            return;
        }

        owner.spinner.setValue(value);
        // A rejected initial value is ignored; the displayed value is already set.
        try {
            owner.spinner.setInitialValue(value.intValue());
        } catch (IllegalArgumentException e) {
            // no harm done
        }
    }

}
