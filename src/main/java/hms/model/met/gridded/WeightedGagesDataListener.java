package hms.model.met.gridded;

import hms.model.data.DataSeriesModel;
import hms.model.data.DataContext;
import hms.model.data.PrecipGageObserver;

/**
 * Forwards DataContext gage events to a WeightedGagesMethod.
 *
 */
class WeightedGagesDataListener
extends PrecipGageObserver {
    private WeightedGagesMethod owner;

    /**
     * Construct a new WeightedGagesMethod to DataContext listener.
     *
     * @param owner WeightedGagesMethod to notify.
     * @param context DataContext to register with.
     */
    public WeightedGagesDataListener(WeightedGagesMethod owner, DataContext context) {
        // The base class registers this listener with the context.
        super(context);
        this.owner = owner;
    }

    /**
     * Remove the registration.
     */
    @Override
    public void dispose() {
        // Registration is removed before the owner is cleared, so no event reaches a null owner
        // through this registration.
        super.dispose();
        this.owner = null;
    }

    /**
     * Updates the method when a gage is removed.
     */
    @Override
    public void onGageRemoved(DataSeriesModel gage) {
        // Events are dropped while the source is inactive. Nothing replays them once it becomes
        // active.
        if ( getSource().isActive() ) {
            owner.updateAll();
        }
    }

    /**
     * Updates the method when a gage is added.
     */
    @Override
    public void onGageAdded(DataSeriesModel gage) {
        if ( getSource().isActive() ) {
            owner.updateAll();
        }
    }

    /**
     * Updates the method status when a gage status changes.
     */
    @Override
    public void onStatusChanged(DataSeriesModel gage) {
        // A status change needs only updateStatus, not the full updateAll used for the other
        // events.
        if ( getSource().isActive() ) {
            owner.notifyListenersChanged();
        }
    }

    /**
     * Updates the method when gage data changes.
     */
    @Override
    public void onDataChanged(DataSeriesModel gage) {
        if ( getSource().isActive() ) {
            owner.updateAll();
        }
    }

    /**
     * Updates the method when a gage type changes.
     */
    @Override
    public void onTypeChanged(DataSeriesModel gage) {
        if ( getSource().isActive() ) {
            owner.updateAll();
        }
    }

    /**
     * Updates the method when a gage is renamed.
     */
    @Override
    public void onNameChanged(DataSeriesModel gage) {
        if ( getSource().isActive() ) {
            owner.updateAll();
        }
    }
}
