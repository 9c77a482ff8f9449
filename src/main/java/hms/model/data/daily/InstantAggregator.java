/*
 * Reduces instantaneous gage samples to a mean, minimum and maximum for each day of the project's
 * run dates. computeDaily reads samples from midnight of the start date to midnight after the end
 * date and steps a clock by the interval alongside them. It writes each finished day into
 * whichever target series were given. aggregateMax passes nulls for mean and minimum, so only the
 * maximum is written.
 */
package hms.model.data.daily;

import hec.heclib.util.doubleArrayContainer;

import hms.model.data.SimulationTimeSeries;
import hms.model.data.gage.GageTimeSeriesSource;
import hms.model.project.Project2;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;

class InstantAggregator implements DailyAggregator {
	private final GageTimeSeriesSource source;
	private final Project2 project;

	private InstantAggregator(GageTimeSeriesSource source, Project2 project) {
		this.source = source;
		this.project = project;
	}

	static InstantAggregator of(GageTimeSeriesSource source, Project2 project) {
		return new InstantAggregator(source, project);
	}

	private void computeDaily(SimulationTimeSeries mean, SimulationTimeSeries min, SimulationTimeSeries max) {
		int interval = getInterval();
		LocalDateTime start = project.getStartTime().getLocalDateTime();
		LocalDateTime end = project.getEndTime().getLocalDateTime();
		// The bounds are widened to whole days so the first and last days are complete.
		LocalDateTime startBound = LocalDateTime.of(start.toLocalDate(), LocalTime.MIDNIGHT);
		LocalDateTime endBound = LocalDateTime.of(end.toLocalDate(), LocalTime.MIDNIGHT).plusDays(1);
		doubleArrayContainer dataContainer = new doubleArrayContainer();
		source.readValuesArray(startBound, endBound, interval, 2, 0, dataContainer);

		// Initialize iteration
		LocalDateTime dateTime = startBound;
		LocalDate date = dateTime.toLocalDate();
		LocalDateTime dayEnd = LocalDateTime.of(date, LocalTime.MIDNIGHT).plusDays(1);
		int count = 0;
		double sum = 0.0, min1 = Double.MAX_VALUE, max1 = -Double.MAX_VALUE;

		// Compute min, max and mean values.
		for (double value : dataContainer.array) {
			// Samples equal to -Float.MAX_VALUE are missing and are never counted.
			if (!dateTime.isAfter(dayEnd) && value != -Float.MAX_VALUE) {
				count++;
				sum += value;
				min1 = Math.min(min1, value);
				max1 = Math.max(max1, value);
			}

			// A stamp before dayEnd keeps the day open. The stamp equal to dayEnd was already
			// counted above, and it closes the day.
			if (dateTime.isBefore(dayEnd)) {
				dateTime = dateTime.plusMinutes(interval);
				continue;
			}

			double avg;
			if (count > 0) {
				avg = sum / count;
			}
			else {
				// A day with no valid samples writes the missing marker for the mean, the minimum
				// and the maximum.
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

			date = dateTime.toLocalDate();
			count = 0;
			sum = 0.0;
			min1 = Double.MAX_VALUE;
			max1 = -Double.MAX_VALUE;
			dayEnd = dayEnd.plusDays(1);

			// The boundary sample is counted again as the new day's first sample, so each day
			// spans both of its midnights. For example, at a 360-minute interval, day one uses 00,
			// 06, 12, 18 and 24.
			if (!dateTime.isAfter(dayEnd) && value != -Float.MAX_VALUE) {
				count++;
				sum += value;
				min1 = Math.min(min1, value);
				max1 = Math.max(max1, value);
			}

			dateTime = dateTime.plusMinutes(interval);
		}

		// The day still open when the samples run out is written after the loop.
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

	/**
	 * A source interval of zero falls back to the project's time step.
	 */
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
