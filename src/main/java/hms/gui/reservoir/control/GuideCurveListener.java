package hms.gui.reservoir.control;

import hms.model.basin.reservoir.GuideCurveType;
import hms.model.basin.reservoir.StorageZone;
import hms.model.basin.reservoir.StorageZoneListener;

/**
 * Delegate that tracks property changes involving guide curve data for a reservoir.
 */
class GuideCurveListener extends StorageZoneListener {

    /**
     * Panel that contains editor controls for guide curve information.
     */
    final GuideCurvePanel panel;

    /**
     * Constructs a new {@link GuideCurveListener} instance.
     * @param panel controls that display reservoir guide curve information.
     * @param reservoir reservoir to be tracked.
     */
    GuideCurveListener( GuideCurvePanel panel, StorageZone reservoir ) {
        super(reservoir);
        this.panel = panel;
    }

    @Override
    public void topElevationCurveNameChanged(String newName ) {

        /*
        The type of guide curve controls which pattern editor is shown. The other pattern selector
        isn't visible to users.
         */
        if ( GuideCurveType.ELEVATION == this.panel.selectedGuideCurveType() ) {
            this.panel.updateElevationPattern();
        }
        else {
            this.panel.updateStoragePattern();
        }

    }

    /**
     * The combo is updated before the refresh fires, so the rows rebuilt by listeners read the new
     * type.
     */
    @Override
    public void guideCurveTypeChanged( GuideCurveType guideCurveType ) {
        this.panel.updateGuideCurveType();
        this.panel.fireRefresh();
    }

}
