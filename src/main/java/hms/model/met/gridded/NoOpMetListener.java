/*
 * Handler for a MetSimPrecipMethod whose ten callbacks all ignore their arguments. It can stand
 * wherever a PrecipMethodHandler is needed but no reaction to title, series, option, mode, data,
 * label, units, record, note or error events is wanted.
 */
package hms.model.met.gridded;

import hms.ParameterValue;
import hms.model.data.timeshift.TimeShiftMethod;

public class NoOpMetListener extends PrecipMethodHandler {

	public NoOpMetListener(MetSimPrecipMethod method) {
		super(method);
	}

	public void onTitle(String title) {
		//no-op
	}

	public void onSeries(TimeShiftMethod shiftSeries) {
		//no-op
	}

	public void onOption(DisaggMethod m) {
		//no-op
	}

	public void onMode(StormCharacteristic m) {
		//no-op
	}

	public void onData(ParameterValue gridSeries) {
		//no-op
	}

	public void onLabel(String label) {
		//no-op
	}

	public void onUnits(String units) {
		//no-op
	}

	public void onRecord(ParameterValue timeSeriesSet) {
		//no-op
	}

	public void onNote(String value) {
		//no-op
	}

	public void onError(String value) {
		//no-op
	}
	
}
