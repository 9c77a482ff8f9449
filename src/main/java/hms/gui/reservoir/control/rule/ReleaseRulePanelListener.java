package hms.gui.reservoir.control.rule;

import hms.ParameterValue;
import hms.model.basin.reservoir.ReleaseRule;
import hms.model.basin.reservoir.ReleaseRuleListener;
import hms.model.basin.reservoir.ReservoirRuleType;

/**
 * Delegate that tracks property changes involving a reservoir release rule.
 */
class ReleaseRulePanelListener extends ReleaseRuleListener {

    /**
     * Panel that contains editor controls for the rule.
     */
    final ReleaseRulePanel panel;

    /**
     * Constructs a new {@link ReleaseRulePanelListener} instance.
     * @param ruleEditor controls that display reservoir operations information.
     * @param rule rule that controls reservoir release operations.
     */
    ReleaseRulePanelListener( ReleaseRulePanel ruleEditor, ReleaseRule rule ) {
        super( rule );
        this.panel = ruleEditor;
    }

    @Override
    public void onTypeChanged(ReservoirRuleType newRule ) {
        // The order matters: the combo is reloaded first, the label then reads the new selection,
        // and the refresh rebuilds the rows last.
        this.panel.updateRuleType();
        this.panel.updateTargetLabel();
        this.panel.fireRefresh();
    }

    @Override
    public void onTargetFlowChanged( ParameterValue newFlow ) {
        // Each value callback reloads only its own field and ignores the value passed in.
        this.panel.updateTargetValue();
    }

    @Override
    public void onAllowableDeviationChanged( ParameterValue newDeviation ) {
        this.panel.updateDeviationValue();
    }

    @Override
    public void onTravelTimeChanged( ParameterValue newTravelTime ) {
        this.panel.updateTravelTime();
    }

    @Override
    public void onDownstreamLocationChanged(String newLocationName ) {
        this.panel.updateDownstream();
    }

}
