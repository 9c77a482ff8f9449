package hms.model.basin.flowmethod;

import hec.heclib.util.HecDouble;

/**
 * Base listener for constant-flow changes. Callbacks run after the lock is released and do nothing
 * by default.
 */
public class ConstantFlowListener extends FlowObserver {

	public ConstantFlowListener(FlowMethod observer) {
		super(observer);
	}
	
	/** 
	 * called when the constant flow has been set.
	 * @param retval - the new flow value
	 */
	public void onFlowChanged(final HecDouble retval) {}
	
	/**
	 * Called when the pattern name is changed.
	 * @param newPattern - the new pattern name
	 */
	public void onPatternChanged(final String newPattern) {}
}
