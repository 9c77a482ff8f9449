package hms.gui.basin;

/**
 * Selects the form's duration entry on the event thread; the duration is read from the pattern
 * data when the task runs.
 */
class DurationUpdater
    implements Runnable
{
    final ParameterForm panel;
    //
    DurationUpdater(ParameterForm panel, int duration) {
        this.panel = panel;
    }
    //
    @Override
    public void run() {
        // The form may be disposed before this queued update runs; then nothing changes.
        if (panel.disposed)
            return;
        panel.updateDuration(true);
    }
}
