package hms.model.basin.hydraulics;

import hms.ParameterValue;

/**
 * A level top control that does not respond to parameter changes.
 */
public class LevelTopControl extends OrificeHydraulics {

    /**
     * Creates the control for the given level top structure.
     *
     * @param alt The level top structure.
     */
    public LevelTopControl(DamTopOutletBase alt) {
        // Both change handlers are empty, so this control keeps whatever the level top structure
        // passed to the superclass defines.
        super(alt);
    }

    /**
     * Response to changes in the target.
     *
     * @param pv The changed value.
     */
    public void onTargetChanged(ParameterValue pv) {
        // do nothing
    }

    /**
     * Response to changes in the quantity.
     *
     * @param val The changed value.
     */
    public void onDischargeChanged(ParameterValue val) {
        // do nothing
    }

    /**
     * Response to changes in the overflow coefficient.
     */
    public void onCoefficientChanged(ParameterValue val) {
        // do nothing
    }

    /**
     * Response to changes in the top elevation.
     */
    public void onTopElevationChanged(ParameterValue val) {
        // do nothing
    }

    /**
     * Response to changes in the top length.
     */
    public void onTopLengthChanged(ParameterValue val) {
        // do nothing
    }
}
