/*
 * Gives listeners of a recession host empty change handlers, so a subclass overrides only the ones
 * it needs.
 */
package hms.model.basin.recession;

import hms.ParameterValue;
import hms.TriState;

/**
 * Base class with empty handlers for changes of a recession host.
 *
 */
public class RecessionHostAdapter extends ComponentBase {

	public RecessionHostAdapter(RecessionHost host) {
		// The cast requires the host to also be a BaseflowState; any other RecessionHost fails
		// here with a ClassCastException.
		super( (BaseflowState) host); 
	}

	public void setMode(TriState mode) {
		
	}

	public void setFlag(int which, boolean enabled) {
	
	}

	public void setCount(int layerCount) {

	}

	public void setLayerParams(int i, ParameterValue parameterValue) {

	}

	public void setLayerStorage(int layer, ParameterValue storage) {

	}

	public void setLayerValue(int which, ParameterValue hecDouble) {
		
	}

	public void setLayerRate(int which, ParameterValue hecDouble) {
		
	}
	
    public void setLayerLimit(int which, ParameterValue hecDouble) {
		
	}

}
