/*
 * Forwards change callbacks from a MetSimTemperature2 to the matching refresh method on a
 * TemperaturePanel. Each handler ignores its event value and lets the panel re-read the model. The
 * name and unit callbacks refresh the minimum and maximum grids, the title callback refreshes the
 * time-of-max pattern, the value callback refreshes the fixed time of max, and the data callback
 * refreshes the shift rows.
 */
package hms.gui.g.meteorology;

import hms.ParameterValue;
import hms.model.data.timeshift.TimeShiftMethod;
import hms.model.met.gridded.TimeOfMaxTempMethod;
import hms.model.met.temperature.DisaggregationMethod;
import hms.model.met.temperature.MetSimTemperature2;
import hms.model.met.temperature.TemperatureSettings;

/**
 * Class to appropriate changes to the temperature editor and refresh the user
 * interface.
 */
class TemperaturePanelListener extends TemperatureSettings {
	/**
	 * Panel whose package-visible refresh methods the handlers call.
	 */
	final TemperaturePanel owner;

	TemperaturePanelListener(final TemperaturePanel panel, final MetSimTemperature2 model) {
		super(model);
		owner = panel;
	}

	@Override
	public void onNameChanged(final String event) {
		owner.refreshMinTemperature();
	}

	@Override
	public void onUnitChanged(final String event) {
		owner.refreshMaxTemperature();
	}

	@Override
	public void onStateChanged(final DisaggregationMethod event) {
		owner.refreshDisaggregation();
	}

	@Override
	public void onEvent(final TimeOfMaxTempMethod event) {
		// A change of time-of-max method only reselects the method combo. The layout changes only
		// if that combo's action listener fires a refresh.
		owner.refreshTimeOfMaxMethod();
	}

	@Override
	public void onValueChanged(final ParameterValue event) {
		owner.refreshTimeOfMaxTemperature();
	}

	@Override
	public void onTitleChanged(final String event) {
		owner.refreshTimeOfMaxPattern();
	}

	@Override
	public void onDataChanged(final TimeShiftMethod event) {
		owner.refreshShift();
	}
}
