/*
 * Forwards each MUSLE erosion parameter change to the matching update method of the erosion input
 * panel, on the thread that reports the change. dispose detaches from the erosion and then clears
 * panel, so any event still delivered ends in a NullPointerException that the empty catch drops.
 */
package hms.gui.basin;

import hms.ParameterValue;
import hms.model.basin.sediment.MusleErosion;
import hms.model.basin.sediment.MusleParameterObserver;

/**
 * Shows the MUSLE erosion's changed parameters in the erosion input panel. After dispose the
 * callbacks are dropped.
 */
class CoverListener extends MusleParameterObserver {
    final ErosionInputPanel owner;
    private ErosionInputPanel panel;

    CoverListener(ErosionInputPanel owner, ErosionInputPanel panel, MusleErosion erosion) {
        super(erosion);
        this.owner = owner;
        this.panel = panel;
    }

    void dispose() {
        // Detaching first stops new callbacks before the panel reference is cleared.
        detach();
        panel = null;
    }

    @Override
    public void onValue(ParameterValue value) {
        // onValue is mapped to the concentration exponent update; the ParameterValue argument is
        // not used here.
        try {
            panel.updateConcExponent();
        } catch (NullPointerException e) {
        } // disposed
    }

    @Override
    public void onFlowRateThresholdChanged(ParameterValue value) {
        try {
            panel.updateThreshold();
        } catch (NullPointerException e) {
        } // disposed
    }

    @Override
    public void onLengthSlopeChanged(ParameterValue value) {
        try {
            panel.updateSlope();
        } catch (NullPointerException e) {
        } // disposed
    }

    @Override
    public void onErodibilityChanged(ParameterValue value) {
        try {
            panel.updateErodibility();
        } catch (NullPointerException e) {
        } // disposed
    }

    @Override
    public void onCoverFactorChanged(ParameterValue value) {
        try {
            panel.updateCover();
        } catch (NullPointerException e) {
        } // disposed
    }

    /**
     * As in every handler here, the value passed is ignored, and only the panel method for that
     * parameter is called.
     */
    @Override
    public void onErosionControlChanged(ParameterValue value) {
        try {
            panel.updateErosionControl();
        } catch (NullPointerException e) {
        } // disposed
    }
}
