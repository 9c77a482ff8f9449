package hms.gui.basin;

/**
 * Writes the trial's output file on the event thread.
 */
class OutputFileTask implements Runnable {
    final OptimizationTrialPanel panel;
    final String file;

    OutputFileTask(OptimizationTrialPanel panel, String file) {
        this.panel = panel;
        this.file = file;
    }

    @Override
    public void run() {
        if (panel.disposed) {
            return;
        }
        panel.outputFileField.resetText(file);
    }
}
