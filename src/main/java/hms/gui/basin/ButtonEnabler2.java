package hms.gui.basin;

// ============================================================================
class ButtonEnabler2
    implements Runnable
{
    final GridPanel owner;
    final boolean enabled;

    ButtonEnabler2(final GridPanel owner, final boolean buttonsShouldBeEnabled)
    {
        this.owner= owner;
        enabled= buttonsShouldBeEnabled;
    }

    @Override
    public void run()
    {
        // Returns without touching any of the four buttons once the owner is disposed.
        if(owner.disposed)
          return;

        if(enabled)
        {
            owner.button1.setEnabled(true);
            owner.button2.setEnabled(true);
            owner.button3.setEnabled(true);
            owner.button4.setEnabled(true);
        }
        else
        {
            owner.button1.setEnabled(false);
            owner.button2.setEnabled(false);
            owner.button3.setEnabled(false);
            owner.button4.setEnabled(false);
        }
    }
}
