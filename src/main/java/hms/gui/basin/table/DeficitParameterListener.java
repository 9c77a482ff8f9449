package hms.gui.basin.table;

import hms.ParameterValue;
import hms.model.basin.loss.LinearDeficitConstantLoss;
import hms.model.basin.loss.LinearDeficitListener;

/**
 * Monitors changes made to the method underlying the row.
 *
 */
class DeficitParameterListener extends LinearDeficitListener {
    /** Owner to be notified. */
    final LinDeficitConstantRow owner;

    /**
     * Constructs a method listener monitoring a method.
     * @param owning owner of the method
     * @param method implementation listeners will watch
     */
    DeficitParameterListener(
            final LinDeficitConstantRow owning, final LinearDeficitConstantLoss method) {
        // The superclass constructor receives the method, so callbacks come from that one method
        // only.
        super(method);
        owner = owning;
    }

    /** {@inheritDoc} */
    @Override
    public void onInitialDeficitChanged(final ParameterValue value) {
        // Method-side changes overwrite the row's text, discarding any pending edit in that cell.
        owner.setInitialDeficit(value.toString());
    }

    /** {@inheritDoc} */
    @Override
    public void onMaximumDeficitChanged(final ParameterValue value) {
        owner.setMaxDeficit(value.toString());
    }

    /** {@inheritDoc} */
    @Override
    public void onPercolationRateChanged(final ParameterValue value) {
        owner.setConstantLossRate(value.toString());
    }

    /** {@inheritDoc} */
    @Override
    public void onDecayFactorChanged(final ParameterValue value) {
        owner.setDecayFactor(value.toString());
    }

    /** {@inheritDoc} */
    @Override
    public void onPercentImperviousChanged(final ParameterValue value) {
        owner.setPercentImperviousArea(value.toString());
    }
}
