/*
 * Holds the settings of an air temperature method as a MetMethod tied to its parent. Each change
 * handler for data, name, unit, state, time of maximum, value and title ignores its argument, so
 * these notifications change nothing.
 */
package hms.model.met.temperature;

import hms.ParameterValue;
import hms.model.data.timeshift.TimeShiftMethod;
import hms.model.met.gridded.TimeOfMaxTempMethod;
import hms.model.met.MetMethod;
import hms.model.met.temperature.DisaggregationMethod;

/**
 * Settings of a temperature method; all handlers do nothing.
 *
 */
public class TemperatureSettings extends MetMethod {

	/**
	 * Create settings.
	 *
	 * @param parent the temperature method
	 */
	public TemperatureSettings(AirTemperatureMethod parent) {
		// The parent is passed straight to MetMethod; this class stores nothing of its own.
		super(parent);
	}

	public void onDataChanged(TimeShiftMethod method) {
	}

	public void onNameChanged(String name) {
	}

	public void onUnitChanged(String systemKey) {
	}

	public void onStateChanged(DisaggregationMethod state) {
	}

	public void onEvent(TimeOfMaxTempMethod event) {
	}

	public void onValueChanged(ParameterValue value) {
	}

	public void onTitleChanged(String title) {
	}

}
