package hms.gui.basin;

import hms.Messages;

/**
 * The deferred form of the immediate update in UncertaintyParmPanel.loadMonthlyDistributions: it runs
 * later on the event dispatch thread.
 */
class GammaMonthlyUpdate implements Runnable {

    final UncertaintyParmPanel owner;
    final String ff;
    final String sf;

    GammaMonthlyUpdate(UncertaintyParmPanel owner, String ff, String sf) {
        this.owner = owner;
        this.ff = ff;
        this.sf = sf;
    }

    @Override
    public void run() {
        // A panel disposed before this runs is left alone.
        if (owner.disposed) {
            return;
        }
        owner.distributionBox.setSelectedItem(Messages.getText("UncertaintyParm_Monthly_Gamma"));
        owner.distributionBox.setOriginalValue(Messages.getText("UncertaintyParm_Monthly_Gamma"));
        owner.monthlyFirstField.resetText(ff);
        owner.monthlyMaxField.resetText(sf);
        owner.fillSamplerList();
        owner.updateMonthlyTable();

    }
}
