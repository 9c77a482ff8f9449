/*
 * Runnable that puts an integer into the unit hydrograph panel's spinner as both current and
 * initial value, unless the panel is already disposed.
 */
package hms.gui.basin;

class SpinnerValueSetter implements Runnable {

    final UnitHydroPanel owner;
    final Integer value;

    SpinnerValueSetter(UnitHydroPanel owner, Integer integer) {
        this.owner = owner;
        this.value = integer;
    }

    @Override
    public void run() {

        if (owner.disposed) {
            return;
        }

        owner.spinner.setValue(value);
        // If the initial value is rejected, the spinner still shows the value set just above.
        try {
            owner.spinner.setInitialValue(value.intValue());
        } catch (IllegalArgumentException e) {
            // no harm done
        }
    }

}
