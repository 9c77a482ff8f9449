/*
 * Fills the uncertainty panel's dependent-parameter controls from one combination sampling. The
 * combination and target lists are reloaded and their selections set, the relationship combo is
 * set to log-linear or linear from the sampling's logarithmic flag, and the alpha, beta and
 * distribution fields are then filled.
 */
package hms.gui.basin;

import hms.Messages;
import hms.model.montecarlo.CombinationSampling;

/**
 * The deferred form of the immediate update in UncertaintyParmPanel.loadCombinationSampling: it runs
 * later on the event dispatch thread.
 */
class DependentRefreshTask implements Runnable {

    final UncertaintyParmPanel owner;
    final CombinationSampling combinem;

    DependentRefreshTask(UncertaintyParmPanel owner, CombinationSampling combinem) {
        this.owner = owner;
        this.combinem = combinem;
    }

    @Override
    public void run() {
        // A panel disposed before this runs is left alone.
        if (owner.disposed) {
            return;
        }
        // Each list is reloaded before its selection is set.
        owner.refreshCombinations();
        owner.selectIndependentElement(true);
        owner.refreshTargets();
        owner.updateTargetBox(true);
        // The same text becomes both the selected item and the original value.
        if (combinem.isLogarithmic()) {
            owner.relationshipCombo.setSelectedItem(Messages.getText("UncertaintyParm_Dependent_Relationship_Loglinear"));
            owner.relationshipCombo
                    .setOriginalValue(Messages.getText("UncertaintyParm_Dependent_Relationship_Loglinear"));
        } else {
            owner.relationshipCombo.setSelectedItem(Messages.getText("UncertaintyParm_Dependent_Relationship_Linear"));
            owner.relationshipCombo.setOriginalValue(Messages.getText("UncertaintyParm_Dependent_Relationship_Linear"));
        }
        // Beta goes to the second field and alpha to the scale field.
        owner.dependentSecondField.resetText(combinem.getCombinationBeta().toString());
        owner.dependentScaleField.resetText(combinem.getCombinationAlpha().toString());
        owner.fillDistributionFields(combinem);

    }
}
