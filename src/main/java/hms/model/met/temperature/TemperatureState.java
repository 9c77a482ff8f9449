package hms.model.met.temperature;

/**
 * This class holds a temperature method and an index, starting at zero.
 */
class TemperatureState {

	TemperatureTimeSeriesMethod element;
	int index;

	TemperatureState(TemperatureTimeSeriesMethod element) {
		this.element = element;
		// The index starts at zero for each new state.
		this.index = 0;
	}

}
