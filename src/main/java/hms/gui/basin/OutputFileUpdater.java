package hms.gui.basin;

/**
 * Writes the analysis' output file on the event thread.
 */
class OutputFileUpdater implements Runnable {
    final DepthAreaPanel panel;
    final String file;

    OutputFileUpdater(DepthAreaPanel panel, String file) {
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
