/*
 * List entry whose onParametersChanged, empty here, FixedLapseRateMethod calls after its rate
 * changes.
 */
package hms.model.met.temperature;

import hms.ParameterValue;

public class LapseRateListener2 extends ListEntry {
	public LapseRateListener2() {
		super();
	}
	public void onParametersChanged(ParameterValue value) {}
}
