/*
 * Pairs one element's temperature method with its count of failed steps.
 */
package hms.model.met.temperature;

class GridCellTally {
	TemperatureTimeSeriesMethod cell;
	int failureCount;

	GridCellTally(TemperatureTimeSeriesMethod temperatureCell) {
		cell = temperatureCell;
		failureCount = 0;
	}
}
