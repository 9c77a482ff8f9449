package hms.gui.basin;

/**
 * Selects the form's units entry on the event thread from the data's units.
 */
class UnitsComboUpdater
    implements Runnable
{
    final ParameterForm panel;
    //
    UnitsComboUpdater(ParameterForm panel) {
        this.panel = panel;
    }
    //
    @Override
    public void run() {
        // The form may be disposed before this queued update runs; then nothing changes.
        if (panel.disposed)
            return;
        panel.updateUnitSelection(true);
    }
}
