/*
 * Accepts every setting and change notification a precipitation method handler receives and
 * discards each one, so its only state is what the superclass keeps from the basis method.
 */
package hms.model.met.gridded;

import hec.heclib.util.HecDoubleArray;

import hms.ParameterValue;

public class DependentMethod extends PrecipMethodHandler {
	public DependentMethod(FrequencyHypotheticalMethod basis) {
		super(basis);
	}

	/**
	 * These flag setters, the parameter setters and the callbacks below all have empty bodies, and
	 * none forwards to the basis method.
	 */
	public void setConvertFromAnnual(boolean value) {}
	public void setConvertToAnnual(boolean value) {}
	public void setUserSpecifiedArea(boolean value) {}
	public void setUniformDepthDuration(boolean value) {}
	public void setResortSymmetric(boolean value) {}

	public void setPercentBeforePeak(ParameterValue state) {}
	public void setTotalDuration(ParameterValue state) {}
	public void setStormSize(ParameterValue state) {}
	public void setTimeInterval(ParameterValue state) {}

	public void onDepths(HecDoubleArray depths)  {}
	public void onStormType(StormType2 newValue) {}
	public void onReduction(DepthAreaMethodType newValue) {}
	public void onStateChanged(boolean newValue) {}

}
