/*
 * Receives weighted-gages events through empty handlers, so a listener overrides only the
 * callbacks it needs.
 */
package hms.model.met.gridded;

import hms.ParameterValue;

public class WeightedGagesListener2 extends NodeListenerBase {

    public WeightedGagesListener2(WeightedGagesMet owner) {
        super(owner);
    }

    public void onParameterChange(ParameterValue params) {
    }

    public void onGageChanged(GageWeight gage, boolean added) {
    }

    public void onGageRemoved(GageWeight gage) {
    }

}
