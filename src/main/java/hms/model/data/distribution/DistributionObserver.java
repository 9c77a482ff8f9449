/*
 * Base observer of distribution changes. onParameterChange does nothing by default, and detach
 * unregisters the observer from its owner.
 */
package hms.model.data.distribution;

import hms.ParameterValue;

public class DistributionObserver {

	private ProbabilityDistribution owner;
	
	public void detach() {
		
		if (owner != null) {
			owner.removeObserver(this);
			owner = null;
		}
	}
	
	public void onParameterChange(ParameterValue parameter) {
		
	}
}
