/*
 * Sets the enabled state of the owner panel's three longitude fields and its coefficient field to
 * the single value fixed at construction. Each run applies that same state.
 */
package hms.gui.basin;

// ============================================================================
class ButtonEnabler2
    implements Runnable
{
    final HargreavesPanel owner;
    final boolean enabled;

    ButtonEnabler2(final HargreavesPanel owner, final boolean buttonsShouldBeEnabled)
    {
        this.owner= owner;
        enabled= buttonsShouldBeEnabled;
    }

    @Override
    public void run()
    {
        // The flag is checked when the task runs, not when it is built, so a panel disposed in the
        // meantime is left untouched.
        if(owner.disposed)
          return;

        if(enabled)
        {
            owner.longitudeDegrees.setEnabled(true);
            owner.longitudeMinutes.setEnabled(true);
            owner.longitudeSeconds.setEnabled(true);
            owner.coefficientField.setEnabled(true);
        }
        else
        {
            owner.longitudeDegrees.setEnabled(false);
            owner.longitudeMinutes.setEnabled(false);
            owner.longitudeSeconds.setEnabled(false);
            owner.coefficientField.setEnabled(false);
        }
    }
}
