/*
 * Holds six texts taken when the task is built and, when run on the event thread, writes them into
 * the uncertainty panel. The first two go into the two parameter fields and the last four into the
 * beta fields, and the simple beta distribution is selected in the second distribution box.
 */
package hms.gui.basin;

import hms.Messages;

/**
 * The deferred form of the immediate update in UncertaintyParmPanel.loadPdfDistribution: it runs
 * later on the event dispatch thread.
 */
class BetaPresetApplier implements Runnable {

    final UncertaintyParmPanel owner;
    final String logEntry0;
    final String logEntry1;
    final String initialData0;
    final String initialData1;
    final String initListener1;
    final String exponent;

    /**
     * The values are captured here, so a later change in the caller does not alter what the task
     * writes.
     */
    BetaPresetApplier(UncertaintyParmPanel owner, String logEntry0, String logEntry1, String initialData0, String initialData1, String initListener1, String exponent) {
        this.owner = owner;
        this.logEntry0 = logEntry0;
        this.logEntry1 = logEntry1;
        this.initialData0 = initialData0;
        this.initialData1 = initialData1;
        this.initListener1 = initListener1;
        this.exponent = exponent;
    }

    @Override
    public void run() {
        // A panel disposed before this runs is left alone.
        if (owner.disposed) {
            return;
        }
        owner.paramField1.resetText(logEntry0);
        owner.paramField2.resetText(logEntry1);
        // The same localized beta label is used both as the selection and as the box's original
        // value.
        owner.distributionBox2.setSelectedItem(hms.Messages
                .getText("UncertaintyParm_Simple_Beta"));
        owner.distributionBox2.setOriginalValue(hms.Messages
                .getText("UncertaintyParm_Simple_Beta"));
        owner.betaAlphaField.resetText(initialData0);
        owner.betaBetaField.resetText(initialData1);
        owner.betaField3.resetText(initListener1);
        owner.betaField4.resetText(exponent);

    }
}
