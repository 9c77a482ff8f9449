package hms.gui.basin;

import hms.Messages;

/**
 * The deferred form of the immediate update in UncertaintyParmPanel.loadPdfDistribution: it runs
 * later on the event dispatch thread.
 */
class UniformPresetApplier implements Runnable {

    final UncertaintyParmPanel owner;
    final String logEntry0;
    final String logEntry1;
    final String initListener1;
    final String exponent;

    UniformPresetApplier(UncertaintyParmPanel owner, String logEntry0, String logEntry1, String initListener1, String exponent) {
        this.owner = owner;
        this.logEntry0 = logEntry0;
        this.logEntry1 = logEntry1;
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
        owner.distributionBox2.setSelectedItem(hms.Messages
                .getText("UncertaintyParm_Simple_Uniform"));
        owner.distributionBox2.setOriginalValue(hms.Messages
                .getText("UncertaintyParm_Simple_Uniform"));
        owner.simpleUniformFieldA.resetText(initListener1);
        owner.simpleUniformFieldB.resetText(exponent);

    }
}
