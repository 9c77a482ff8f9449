/*
 * Holds the values captured for a simple Weibull distribution. When run, it writes them into the
 * uncertainty parameter panel: first the two parameter fields, then the distribution choice and
 * its recorded original value, then Weibull fields A, B and C.
 */
package hms.gui.basin;

import hms.Messages;

/**
 * The deferred form of the immediate update in UncertaintyParmPanel.loadPdfDistribution: it runs
 * later on the event dispatch thread.
 */
class WeibullPresetApplier implements Runnable {

    final UncertaintyParmPanel owner;
    final String logEntry0;
    final String logEntry1;
    final String representedVariable;
    final String motion;
    final String string;

    /**
     * The last three strings go to Weibull fields A, B and C in argument order. A caller that
     * swaps them fills the wrong fields, because nothing here checks which value is which.
     */
    WeibullPresetApplier(UncertaintyParmPanel owner, String logEntry0, String logEntry1, String representedVariable, String motion, String string) {
        this.owner = owner;
        this.logEntry0 = logEntry0;
        this.logEntry1 = logEntry1;
        this.representedVariable = representedVariable;
        this.motion = motion;
        this.string = string;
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
                .getText("UncertaintyParm_Simple_Weibull"));
        owner.distributionBox2.setOriginalValue(hms.Messages
                .getText("UncertaintyParm_Simple_Weibull"));
        owner.simpleWeibullFieldA.resetText(representedVariable);
        owner.simpleWeibullFieldB.resetText(motion);
        owner.simpleWeibullFieldC.resetText(string);

    }
}
