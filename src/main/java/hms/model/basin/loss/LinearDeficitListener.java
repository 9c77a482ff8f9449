/*
 * Gives no-op callbacks for each linear deficit parameter change; notifyParameterChange in
 * LinearDeficitConstantLoss calls them, and subclasses override only the changes they handle.
 */
package hms.model.basin.loss;

import hms.ParameterValue;

public class LinearDeficitListener extends BasinListenerBase
{
    public LinearDeficitListener(LinearDeficitConstantLoss basin) {
        super(basin);
    }

	public void onInitialDeficitChanged(ParameterValue aDeficit) { }

	public void onMaximumDeficitChanged(ParameterValue aDeficit) { }

	public void onPercolationRateChanged(ParameterValue aRate) { }
	
	public void onDecayFactorChanged(ParameterValue aFactor) { }

	public void onPercentImperviousChanged(ParameterValue aPercent) { }
}
