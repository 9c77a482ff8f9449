package hms.model.met.gridded;

import hec.heclib.util.HecDoubleArray;

import hms.ParameterValue;

/**
 * Every flag, state and value hook here is an empty no-op, so only overrides react to these
 * events.
 */
public class DependentMethod extends PrecipMethodHandler {
	public DependentMethod(FrequencyHypotheticalMethod basis) {
		super(basis);
	}

	public void setFlagD(boolean value) {}
	public void setFlagE(boolean value) {}
	public void setFlagA(boolean value) {}
	public void setFlagB(boolean value) {}
	public void setFlagC(boolean value) {}

	public void onStateD(ParameterValue state) {}
	public void onStateB(ParameterValue state) {}
	public void onStateA(ParameterValue state) {}
	public void onStateC(ParameterValue state) {}

	public void onDepths(HecDoubleArray depths)  {}
	public void onStormType(StormType2 newValue) {}
	public void onReduction(DepthAreaMethodType newValue) {}

}
