package hms.gui.basin;

/**
 * Runnable that BasinElementPanel3.setFieldEnabled(false) queues on the Swing event thread. It
 * enables the rate field when enabled is true and disables it otherwise.
 */
class SaveEnabledUpdater implements Runnable {
    final boolean				enabled;
    final BasinElementPanel3	owner;
    
    SaveEnabledUpdater(BasinElementPanel3 owner, boolean enabled)
    {
        this.owner = owner;
        this.enabled = enabled;
    }
    
    @Override
    public void run()
    {
        if (enabled)
            owner.rateField.setEnabled(true);
        else
            owner.rateField.setEnabled(false);
    }
}
