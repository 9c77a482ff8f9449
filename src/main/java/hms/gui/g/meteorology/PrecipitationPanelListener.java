/*
 * Forwards change callbacks from a MetSimPrecipMethod to the matching refresh method on a
 * PrecipitationPanel2. Each handler ignores its event value and lets the panel re-read the model.
 * The title and series callbacks update the base settings panel, and each of the others updates
 * one method or storm control.
 */
package hms.gui.g.meteorology;

import hms.ParameterValue;
import hms.model.data.timeshift.TimeShiftMethod;
import hms.model.met.gridded.DisaggMethod;
import hms.model.met.gridded.MetSimPrecipMethod;
import hms.model.met.gridded.NoOpMetListener;
import hms.model.met.gridded.StormCharacteristic;

/**
 * Class to appropriate changes to the precipitation editor and refresh the
 * user interface.
 */
class PrecipitationPanelListener extends NoOpMetListener {
	/**
	 * Panel whose base settings and package-visible refresh methods the handlers call.
	 */
	final PrecipitationPanel2 owner;

	PrecipitationPanelListener(final PrecipitationPanel2 panel, final MetSimPrecipMethod model) {
		super(model);
		owner = panel;
	}

	@Override
	public void onTitle(final String event) {
		// A title change refreshes only the data name in the base settings panel.
		owner.baseSettingsPanel.refreshDataName();
	}

	@Override
	public void onSeries(final TimeShiftMethod event) {
		owner.baseSettingsPanel.refreshShift();
	}

	@Override
	public void onOption(final DisaggMethod event) {
		owner.refreshDisaggregation();
	}

	@Override
	public void onMode(final StormCharacteristic event) {
		owner.refreshCharacteristic();
	}

	/**
	 * onData maps to the fixed time-to-peak field, and onRecord maps to the fixed duration field.
	 */
	@Override
	public void onData(final ParameterValue event) {
		owner.refreshFixedTimeToPeak();
	}

	@Override
	public void onLabel(final String event) {
		owner.refreshTimeToPeakPattern();
	}

	@Override
	public void onUnits(final String event) {
		owner.refreshTimeToPeakGrid();
	}

	@Override
	public void onRecord(final ParameterValue event) {
		owner.refreshFixedDuration();
	}

	@Override
	public void onNote(final String event) {
		owner.refreshDurationPattern();
	}

	@Override
	public void onError(final String event) {
		// onError reloads the duration grid choice.
		owner.refreshDurationGrid();
	}
}
