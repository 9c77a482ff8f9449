package hms.gui.basin;

import hms.Messages;

/**
 * The deferred form of the immediate update in UncertaintyParmPanel.loadPdfDistribution: it runs
 * later on the event dispatch thread.
 */
class TriangularPresetApplier implements Runnable {

    final UncertaintyParmPanel owner;
    final String logEntry0;
    final String logEntry1;
    final String length;
    final String valueC;
    final String mode;

    TriangularPresetApplier(UncertaintyParmPanel owner, String logEntry0, String logEntry1, String length, String valueC, String mode) {
        this.owner = owner;
        this.logEntry0 = logEntry0;
        this.logEntry1 = logEntry1;
        this.length = length;
        this.valueC = valueC;
        this.mode = mode;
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
                .getText("UncertaintyParm_Simple_Triangular"));
        owner.distributionBox2.setOriginalValue(hms.Messages
                .getText("UncertaintyParm_Simple_Triangular"));
        // Field B holds the mode and field C the upper limit, so the fields are written A,
        // C, B here. The deferred task takes the values as lower value, upper limit, mode.
        owner.simpleTriangularFieldA.resetText(length);
        owner.simpleTriangularFieldC.resetText(valueC);
        owner.simpleTriangularFieldB.resetText(mode);

    }
}
