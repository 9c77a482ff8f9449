package hms.gui.basin;

import hms.Messages;

/**
 * The deferred form of the immediate update in UncertaintyParmPanel.loadPdfDistribution: it runs
 * later on the event dispatch thread.
 */
class ExponentialPresetApplier implements Runnable {

    final UncertaintyParmPanel owner;
    final String logEntry0;
    final String logEntry1;
    final String valueA;
    final String valueB;

    ExponentialPresetApplier(UncertaintyParmPanel owner, String logEntry0, String logEntry1, String valueA, String valueB) {
        this.owner = owner;
        this.logEntry0 = logEntry0;
        this.logEntry1 = logEntry1;
        this.valueA = valueA;
        this.valueB = valueB;
    }

    @Override
    public void run() {
        // A panel disposed before this runs is left alone.
        if (owner.disposed) {
            return;
        }
        owner.paramField1.resetText(logEntry0);
        owner.paramField2.resetText(logEntry1);
        owner.distributionBox2.setSelectedItem(hms.Messages
                .getText("UncertaintyParm_Simple_Exponential"));
        owner.distributionBox2.setOriginalValue(hms.Messages
                .getText("UncertaintyParm_Simple_Exponential"));
        owner.expField1.resetText(valueA);
        owner.expField2.resetText(valueB);

    }
}
