package hms.model.basin.sediment;

import hms.ParameterValue;

/**
 * The hook is empty. Subclasses override onDepositionChanged to receive per-grain updates.
 */
public class DepositionObserver extends DepositionLimitHandle {

	public DepositionObserver(DepositionLimitMethod2 parent) {
		super(parent);
	}
	
	

	public void onDepositionChanged(GrainType gt, ParameterValue pv) {
		
	}

	/** Stops observing, as the editors name it. */
	public void detach() {
		release();
	}
}
