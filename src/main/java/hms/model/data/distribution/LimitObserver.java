/*
 * Adds no-op hooks that TriangularDistributionModel calls after its lower limit, upper limit or
 * mode changes.
 */
package hms.model.data.distribution;

import hms.ParameterValue;

public class LimitObserver extends DistributionObserver {
	
	public void onLowerLimitChange(ParameterValue parameter) {}
	public void onUpperLimitChange(ParameterValue parameter) {}
	public void onModeChange(ParameterValue parameter) {}
}
