/*
 * Listener base with empty callbacks that registers itself with a rule on construction. Subclasses
 * override only the callbacks they need, and detach unregisters it once; later calls do nothing.
 */
package hms.model.basin.reservoir;

import hms.ParameterValue;

public class ReleaseRuleListener {

	private ReleaseRule releaseRule;

	public ReleaseRuleListener(ReleaseRule releaseRule) {
		this.releaseRule = releaseRule;
		this.releaseRule.addListener(this);
	}

	public void detach() {
		if (releaseRule != null) {
			releaseRule.removeListener(this);
			releaseRule = null;
		}
	}

	public void onTypeChanged(ReservoirRuleType newType) {

	}

	public void onDownstreamLocationChanged(String newName) {

	}

	public void onTargetFlowChanged(ParameterValue newParam) {

	}

	public void onAllowableDeviationChanged(ParameterValue newParam) {

	}

	public void onTravelTimeChanged(ParameterValue newParam) {

	}

}
