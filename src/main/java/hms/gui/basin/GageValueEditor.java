/*
 * Edits a service area's depth values as text, one value per duration in
 * FrequencyHypotheticalMethod.DURATIONS_MINUTES. The values array from the source is indexed by
 * each duration's position in that list. saveValues writes every entry into the precipitation
 * method store, keyed by its duration.
 */
package hms.gui.basin;

import hec.heclib.util.HecDouble;

import hms.model.met.gridded.FrequencyHypotheticalMethod;
import hms.model.met.gridded.PrecipMethodContract;
import hms.servicearea.ServiceArea;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.math.BigDecimal;
import java.util.Arrays;

public class GageValueEditor {

	private final PrecipMethodContract store;
	private final ServiceArea source;
	private final double[] values;
	private final PropertyChangeSupport changeSupport;

	public GageValueEditor(ServiceArea source, PrecipMethodContract store) {
		this.source = source;
		this.values = source.getValues();
		this.store = store;
		this.changeSupport = new PropertyChangeSupport(this);
	}

	public String getName() {
		return source.getName();
	}

	public String getValueText(int index) {
		int position = indexOfValue(index);
		return formatValue(values[position]);
	}

	public void setValueText(int index, String text) {
		int position = indexOfValue(index);
		// Blank or null text stores NaN, which formatValue shows as an empty string; any other
		// text must parse as a double, or NumberFormatException is thrown.
		double parseDouble = (text == null || text.trim().isEmpty()) ? Double.NaN : Double.parseDouble(text);
		values[position] = parseDouble;
	}

	private static int indexOfValue(int index) {
		// Binary search needs DURATIONS_MINUTES sorted in ascending order; a duration not in the
		// list gives a negative position, and the array access then throws.
		return Arrays.binarySearch(FrequencyHypotheticalMethod.DURATIONS_MINUTES, index);
	}

	public void saveValues() {
		for (int i = 0; i < FrequencyHypotheticalMethod.DURATIONS_MINUTES.length; i++) {
			store.setDepth(FrequencyHypotheticalMethod.DURATIONS_MINUTES[i], new HecDouble(values[i]));
		}
	}

	private String formatValue(double value) {
		if (Double.isNaN(value)) {
			return "";
		}

		BigDecimal number = BigDecimal.valueOf(value);
		// Trailing zeros are removed without scientific notation, so 2.50 shows as 2.5 and 100.0
		// shows as 100.
		return number.stripTrailingZeros().toPlainString();
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}
}
