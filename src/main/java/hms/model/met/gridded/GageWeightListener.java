package hms.model.met.gridded;

import hms.ParameterValue;

/**
 * Receives events from GageWeight objects.
 */
public class GageWeightListener {
    protected GageWeight owner;

    /**
     * Constructs a GageWeight listener by registering with the GageWeight.
     *
     * @param gage Object proxy to register with.
     */
    public GageWeightListener(GageWeight gage) {
        owner = gage;
        // Registration happens inside the constructor, so a weight change on another thread can
        // call back before a subclass constructor has finished.
        owner.addListener(this);
    }

    /**
     * Unregister from the GageWeight to avoid later callbacks.
     */
    public void detach() {
        // After the first detach the owner is null. A second call throws inside the try and is
        // ignored, so it has no effect.
        try {
            owner.removeListener(this);
            owner = null;
        } catch (NullPointerException ex) {
            // If detach is called twice, this error gets thrown.
        }
    }

    /**
     * Notification that the temporal weight changed in the gage weight.
     * <p>
     * Does nothing. Subclasses should override this method.</p>
     *
     * @param weight ParameterValue with the new value.
     */
    public void onTemporalChanged(ParameterValue weight) {}

    /**
     * Notification that the volume weight changed in the gage weight.
     * <p>
     * Does nothing. Subclasses should override this method.</p>
     *
     * @param weight ParameterValue with the new value.
     */
    public void onVolumeChanged(ParameterValue weight) {}
}
