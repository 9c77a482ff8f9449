package hms.gui.basin;

/**
 * The deferred form of the immediate update in UncertaintyParmPanel.loadPdfDistribution: it runs
 * later on the event dispatch thread.
 */
class ResetParamTextsTask implements Runnable {

    final UncertaintyParmPanel owner;
    final String logEntry0;
    final String logEntry1;

    ResetParamTextsTask(UncertaintyParmPanel owner, String logEntry0, String logEntry1) {
        this.owner = owner;
        this.logEntry0 = logEntry0;
        this.logEntry1 = logEntry1;
    }

    @Override
    public void run() {
        // A panel disposed before this runs is left alone.
        if (owner.disposed) {
            return;
        }
        owner.paramField1.resetText(logEntry0);
        owner.paramField2.resetText(logEntry1);

    }
}
