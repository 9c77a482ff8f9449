/*
 * Adds an editable lapse-rate text to a gage row for a temperature time-series component. The text
 * is read from the component's fixed lapse-rate parameters when that mode is active. It is
 * compared against those parameters to report changes and written back to them on dispose.
 */
package hms.gui.basin;

import hms.model.met.MetComponent2;
import hms.model.met.temperature.FixedLapseRateMethod;
import hms.model.met.temperature.LapseRateMode;
import hms.model.met.temperature.TemperatureComponent;
import hms.model.met.temperature.TemperatureTimeSeriesMethod;

/**
 * The row model for viewing/editing the gage names that can be assigned to a subbasin.
 *
 */

public class LapseRateGageRow extends GageNameModel {

	private String lapseRate;

	private final TemperatureTimeSeriesMethod gage3;

	LapseRateGageRow(MetComponent2 metComponent) {
		super(metComponent);

		gage3 = (TemperatureTimeSeriesMethod)metComponent;

		TemperatureComponent component = gage3.getLapseRateMethod();

		if (component.getTemperatureMethod().equals(LapseRateMode.FIXED)) {
			FixedLapseRateMethod fixed = (FixedLapseRateMethod) component;
			// Undefined parameters give an empty text; in any mode other than fixed, the text
			// stays null.
			lapseRate = fixed.copyParameters().isDefined() ? String.valueOf(fixed.copyParameters().value()) : "";
		}
	}

	public String getLapseRate() {
		return lapseRate;
	}

	public void setLapseRate(String value) {
		String current = this.lapseRate;
		this.lapseRate = value;
		changeSupport.firePropertyChange("lapseRate", current, value);
	}

	public boolean isLapseRateChanged() {
		TemperatureComponent component = gage3.getLapseRateMethod();

		if (component.getTemperatureMethod().equals(LapseRateMode.FIXED)) {
			FixedLapseRateMethod fixed = (FixedLapseRateMethod) component;

			try {
				// A null or unparsable text counts as changed. For example, "0.5" against a stored
				// 0.5 is unchanged, while "" throws NumberFormatException and reports a change.
				if (lapseRate == null) {
					return true;
				}
				double j = fixed.copyParameters().value();
				double x = Double.parseDouble(lapseRate);
				return Double.compare(x, j) != 0;
			} catch (NumberFormatException ex) {
				return true;
			}
		}
		// Outside the fixed mode the lapse rate is never reported changed.
		return false;
	}

	@Override
	public void dispose() {
		super.dispose();

		TemperatureComponent component = gage3.getLapseRateMethod();

		if (component.getTemperatureMethod().equals(LapseRateMode.FIXED)) {
			FixedLapseRateMethod fixed = (FixedLapseRateMethod) component;
			fixed.setLapseRateText(lapseRate);
		}
	}
}
