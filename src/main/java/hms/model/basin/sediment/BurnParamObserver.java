/*
 * Listener bound to a UsgsLongTermDebrisFlow, which calls these handlers when relief, burn area,
 * burn date or threshold change; each handler here does nothing.
 */
package hms.model.basin.sediment;

import hec.heclib.util.HecTime;

import hms.ParameterValue;

public class BurnParamObserver extends ComponentListener2 {

	public BurnParamObserver(UsgsLongTermDebrisFlow aMethod) {
		super(aMethod);
	}

	public void onReliefChanged(ParameterValue value) {
	}

	public void onTotalBurnAreaChanged(ParameterValue value) {
	}

	public void onBurnDateChanged(HecTime value) {
	}

	public void onFlowRateThresholdChanged(ParameterValue value) {
	}

}
