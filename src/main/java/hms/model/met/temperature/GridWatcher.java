/*
 * Grid watcher hooks called when the gridded component's grid name or time-shift selection
 * changes; both bodies are empty.
 */
package hms.model.met.temperature;

import hms.model.data.timeshift.TimeShiftMethod;
import hms.model.met.MetMethod;

public class GridWatcher extends MetMethod {
	public GridWatcher(GriddedTemperatureComponent parent) {
		super(parent);
	}

	public void onGridNameChanged(String name) {
	}

	public void onSelectionChanged(TimeShiftMethod shift) {
	}
}
