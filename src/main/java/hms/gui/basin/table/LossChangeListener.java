/*
 * Forwards value updates from an InitialConstantState to its SubbasinLossModel row. Each callback
 * replaces one displayed string with the text of the value it receives, which fires that row's
 * property change.
 */
package hms.gui.basin.table;

import hms.ParameterValue;
import hms.model.basin.loss.EmptyStateListener;
import hms.model.basin.loss.InitialConstantState;

class LossChangeListener extends EmptyStateListener {
    final SubbasinLossModel owner;

    LossChangeListener(final SubbasinLossModel owner, InitialConstantState element) {
        super(element);
        this.owner = owner;
    }

    /**
     * onStart2 carries initial loss, onEnd carries the constant rate, and onStart carries percent
     * impervious.
     */
    @Override
    public void onStart2(ParameterValue oldValue) {
        this.owner.setInitialLoss(oldValue.toString());
    }

    @Override
    public void onEnd(ParameterValue oldValue) {
        this.owner.setConstantLossRate(oldValue.toString());
    }

    @Override
    public void onStart(ParameterValue oldValue) {
        this.owner.setPercentImpervious(oldValue.toString());
    }
}
