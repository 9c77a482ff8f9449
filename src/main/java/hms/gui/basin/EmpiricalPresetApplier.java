package hms.gui.basin;

import hms.Messages;

/**
 * The deferred form of the immediate update in UncertaintyParmPanel.loadPdfDistribution: it runs
 * later on the event dispatch thread.
 */
class EmpiricalPresetApplier implements Runnable {

    final UncertaintyParmPanel owner;
    final String logEntry0;
    final String logEntry1;
    final String representedVariable;

    EmpiricalPresetApplier(UncertaintyParmPanel owner, String logEntry0, String logEntry1, String representedVariable) {
        this.owner = owner;
        this.logEntry0 = logEntry0;
        this.logEntry1 = logEntry1;
        this.representedVariable = representedVariable;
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
                .getText("UncertaintyParm_Simple_User"));
        owner.distributionBox2.setOriginalValue(hms.Messages
                .getText("UncertaintyParm_Simple_User"));
        // The empirical table list is refreshed before the stored name is selected, so the
        // selection is made against the current set of tables.
        owner.refreshSimpleCombo(true);
        owner.empiricalBox.setSelectedItem(representedVariable);
        owner.empiricalBox.setOriginalValue(representedVariable);

    }
}
