/*
 * Reduces period-average or period-cumulative gage values to a mean, minimum and maximum for each
 * day of the project's run dates. Values are read from midnight of the start date to midnight
 * after the end date and matched to a clock stepped by the interval. Each value counts toward the
 * day whose span (midnight, next midnight] contains its stamp. aggregateMax passes nulls for mean
 * and minimum, so only the maximum is written.
 */
package hms.model.data.daily;

import hec.heclib.util.doubleArrayContainer;

import hms.model.data.SimulationTimeSeries;
import hms.model.data.gage.GageTimeSeriesSource;
import hms.model.project.Project2;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;

class PeriodAggregator implements DailyAggregator {
	private final GageTimeSeriesSource source;
	private final Project2 project;

	private PeriodAggregator(GageTimeSeriesSource source, Project2 project) {
		this.source = source;
		this.project = project;
	}

	static PeriodAggregator of(GageTimeSeriesSource source, Project2 project) {
		return new PeriodAggregator(source, project);
	}

	private void computeDaily(SimulationTimeSeries mean, SimulationTimeSeries min, SimulationTimeSeries max) {
		int interval = getInterval();
		LocalDateTime start = project.getStartTime().getLocalDateTime();
		LocalDateTime end = project.getEndTime().getLocalDateTime();
		LocalDateTime startBound = LocalDateTime.of(start.toLocalDate(), LocalTime.MIDNIGHT);
		LocalDateTime endBound = LocalDateTime.of(end.toLocalDate(), LocalTime.MIDNIGHT).plusDays(1);
		doubleArrayContainer dataContainer = new doubleArrayContainer();
		source.readValuesArray(startBound, endBound, interval, 2, 1, dataContainer);

		// Initialize iteration
		LocalDateTime dateTime = startBound;
		LocalDate date = dateTime.toLocalDate();
		LocalDateTime dayEnd = LocalDateTime.of(date, LocalTime.MIDNIGHT).plusDays(1);
		int count = 0;
		double sum = 0.0, min1 = Double.MAX_VALUE, max1 = -Double.MAX_VALUE;

		// Compute min, max and mean values.
		for (double value : dataContainer.array) {
			// The value at startBound is excluded because its stamp is the previous day's closing
			// midnight. Missing values (-Float.MAX_VALUE) are skipped as well.
			if (dateTime.isAfter(startBound) && !dateTime.isAfter(dayEnd) && value != -Float.MAX_VALUE) {
				count++;
				sum += value;
				min1 = Math.min(min1, value);
				max1 = Math.max(max1, value);
			}

			// Stamps before dayEnd keep accumulating. The stamp equal to dayEnd was counted above,
			// and it closes the day.
			if (dateTime.isBefore(dayEnd)) {
				dateTime = dateTime.plusMinutes(interval);
				continue;
			}

			double avg;
			if (count > 0) {
				avg = sum / count;
			}
			else {
				// A day with no valid values writes the missing marker for all three statistics.
				avg = min1 = max1 = -Float.MAX_VALUE;
			}

			if (mean != null) {
				mean.setValueOnDate(date, avg);
			}
			if (min != null) {
				min.setValueOnDate(date, min1);
			}
			if (max != null) {
				max.setValueOnDate(date, max1);
			}

			// Unlike the instantaneous case, the midnight value is not counted again for the new
			// day. For example, at a 360-minute interval, a day uses 06, 12, 18 and 24.
			date = dateTime.toLocalDate();
			count = 0;
			sum = 0.0;
			min1 = Double.MAX_VALUE;
			max1 = -Double.MAX_VALUE;
			dayEnd = dayEnd.plusDays(1);

			dateTime = dateTime.plusMinutes(interval);
		}

		// The day still open when the values run out is written here.
		double avg;
		if (count > 0) {
			avg = sum / count;
		}
		else {
			avg = min1 = max1 = -Float.MAX_VALUE;
		}

		if (mean != null) {
			mean.setValueOnDate(date, avg);
		}
		if (min != null) {
			min.setValueOnDate(date, min1);
		}
		if (max != null) {
			max.setValueOnDate(date, max1);
		}

		if (mean != null) {
			mean.refreshBuffer();
		}
		if (min != null) {
			min.refreshBuffer();
		}
		if (max != null) {
			max.refreshBuffer();
		}
	}

	private int getInterval() {
		int interval = source.intervalMinutes();
		if (interval != 0) {
			return interval;
		}

		return project.getTimeIntervalMinutes();
	}

	@Override
	public void aggregate(SimulationTimeSeries mean, SimulationTimeSeries min, SimulationTimeSeries max) {
		computeDaily(mean, min, max);
	}

	@Override
	public void aggregateMax(SimulationTimeSeries max) {
		computeDaily(null, null, max);
	}
}
