/*
 * Serves as a listener base for MusleErosion, with empty callbacks for subclasses to override.
 * MusleErosion.attachOutput calls the callback that matches the changed parameter.
 */
package hms.model.basin.sediment;

import hms.ParameterValue;

public class MusleParameterObserver extends ComponentListener2 {

	public MusleParameterObserver(MusleErosion parent) {
		super(parent);
	}
	

	public void onFlowRateThresholdChanged(ParameterValue value) {
	}

	public void onLengthSlopeChanged(ParameterValue value) {
		
	}

	public void onErodibilityChanged(ParameterValue value) {
		
	}

	public void onCoverFactorChanged(ParameterValue value) {
		
	}

	public void onErosionControlChanged(ParameterValue value) {
		
	}

	
	
	
	
	
}
