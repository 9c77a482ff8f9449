/*
 * Listens to one gage data entry for its temperature method. A rename, file path change or reset
 * makes the method drop its cached entry so it is found again. detach also clears the back
 * reference.
 */
package hms.model.met.temperature;

import hms.model.data.gage.DataEntry;
import hms.model.data.gage.DataEntryListener;

class GageTemperatureListener extends DataEntryListener {

	private GageTemperature temperature;
	
	public GageTemperatureListener(GageTemperature temperature, DataEntry gage) {
		super(gage);
		this.temperature = temperature;
	}

	@Override
	public void detach() {
		super.detach();
		temperature = null;
	}

	@Override
	public void onNameChanged2(String newName) {
		temperature.refreshDependents();
	}

	@Override
	public void onFilePathChanged(String pathname) {
		temperature.refreshDependents();
	}

	@Override
	public void onReset() {
		temperature.refreshDependents();
	}
}
