/*
 * Forwards volume or temporal weight changes of one gage weight to its weighted-gages event, which
 * passes the inherited owner on to its weighted-gages listeners through notifyGageRemoved.
 */
package hms.model.met.gridded;

import hms.ParameterValue;

class GageWeightListener2 extends GageWeightListener {
    final WeightedGagesMet model;
    private WeightedGagesMet parentMet;

    /**
     * Create new instance
     *
     * @param gage
     */
    public GageWeightListener2(WeightedGagesMet model, WeightedGagesMet parentMet, GageWeight gage) {
        super(gage);
        this.model = model;
        this.parentMet = parentMet;
    }

    /**
     * parentMet is cleared after the base detach, so the listener no longer holds the event.
     */
    @Override
    public void detach() {
        super.detach();
        parentMet = null;
    }

    @Override
    public void onTemporalChanged(ParameterValue value) {
        parentMet.notifyGageRemoved(owner);
    }

    @Override
    public void onVolumeChanged(ParameterValue value) {
        parentMet.notifyGageRemoved(owner);
    }

}
