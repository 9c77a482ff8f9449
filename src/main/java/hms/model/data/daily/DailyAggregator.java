/*
 * Chooses a daily minimum, mean and maximum aggregator from a gage source's DSS data type.
 * Instantaneous values go to InstantAggregator, and period-cumulative and period-average values go
 * to PeriodAggregator.
 */
package hms.model.data.daily;

import hec.heclib.dss.DssDataType;

import hms.model.data.SimulationTimeSeries;
import hms.model.data.gage.GageTimeSeriesSource;
import hms.model.project.Project2;

public interface DailyAggregator {

	static DailyAggregator create(GageTimeSeriesSource source, Project2 project) {
		DssDataType dataType = source.dssDataType();
		if (dataType == DssDataType.INST_VAL) {
			return InstantAggregator.of(source, project);
		}
		else if (dataType == DssDataType.PER_CUM || dataType == DssDataType.PER_AVER) {
			return PeriodAggregator.of(source, project);
		}
		// Any other data type cannot be aggregated, so the factory throws here rather than
		// returning null.
		throw new IllegalArgumentException("Data type " + dataType + " is not supported");
	}

	void aggregate(SimulationTimeSeries mean, SimulationTimeSeries min, SimulationTimeSeries max);

	void aggregateMax(SimulationTimeSeries max);
}
