package hms.gui.reservoir.control;

import hms.model.basin.reservoir.ReleaseRule;
import hms.model.basin.reservoir.StorageZone;
import hms.model.basin.reservoir.StorageZoneListener;

/**
 * Delegate that tracks property changes involving storage zone data for a reservoir.
 */
class MaxElevationListener extends StorageZoneListener {

    /**
     * Panel that contains editor controls for reservoir operations data.
     */
    final MaxElevationPanel panel;

    /**
     * Constructs a new {@link MaxElevationListener} instance.
     * @param selector pair of controls that display reservoir operations information.
     * @param reservoir reservoir to be tracked.
     */
    MaxElevationListener( MaxElevationPanel selector, StorageZone reservoir ) {
        super(reservoir);
        this.panel = selector;
    }

    @Override
    public void descriptionChanged( String newText ) {
        // Reloads the field from the reservoir rather than using the text passed in.
        this.panel.updateDescription();
    }

    @Override
    public void storageGuideCurveNameChanged(String newName ) {
        // Update selector for maximum elevation pattern with new data
        this.panel.updateMaxElevation();
    }

    /**
     * Adding or removing a zone resets the rules spinner to the new zone count.
     */
    @Override
    public void zoneAdded(ReleaseRule zone ) {
        this.panel.updateRules();
    }

    @Override
    public void zoneRemoved(ReleaseRule zone ) {
        this.panel.updateRules();
    }

}
