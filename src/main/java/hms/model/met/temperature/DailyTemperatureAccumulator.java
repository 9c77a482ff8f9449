package hms.model.met.temperature;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.util.FileUtil;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/**
 * Collects one day's valid temperatures and writes their average, minimum and maximum into the
 * owning method's daily series.
 */
class DailyTemperatureAccumulator {
	private final TemperatureTimeSeriesMethod method;

	private double sum;
	private int count;
	private double minimum;
	private double maximum;

	/**
	 * Instantiate a new {@code DailyTemperatureAccumulator}.
	 *
	 * @param method the method to which values will be stored
	 */
	DailyTemperatureAccumulator(TemperatureTimeSeriesMethod method) {
		this.method = method;
		reset();
	}

	/**
	 * Reset the temperature storage.
	 */
	private void reset() {
		sum = 0.;
		count = 0;
		// The sentinels are outside any real temperature, so the first valid value replaces both
		// the minimum and the maximum.
		minimum = 1E10;
		maximum = -1E10;
	}

	/**
	 * Add a new value to the accumulator.
	 *
	 * <p>The value is stored in the {@code sum} object, and minimum and maximum values are
	 * tracked as well.</p>
	 *
	 * @param value the value to be stored
	 */
	void addValue(double value) {
		// Invalid values are skipped entirely, so they count neither toward the average nor toward
		// the extremes.
		if (FileUtil.isValid(value)) {
			sum += value;
			count++;
			minimum = Math.min(value, minimum);
			maximum = Math.max(value, maximum);
		}
	}

	/**
	 * Flush the accumulated values to the method.
	 *
	 * <p>The stored minimum, maximum, and average values are stored in the parent
	 * {@code TemperatureTimeSeriesMethod}, and then storage is cleared in preparation for the
	 * next day. If no values were added, missing values are stored and a warning is reported.</p>
	 */
	void flushDay(LocalDate date) {
		if (count > 0) {
			// For example, values 10, 14 and 18 give an average of 14, a minimum of 10 and a
			// maximum of 18.
			double average = sum / (double) count;
			method.getDailyAverageSeries().setValueOnDate(date, average);
			method.getDailyMaximumSeries().setValueOnDate(date, maximum);
			method.getDailyMinimumSeries().setValueOnDate(date, minimum);
		} else {
			// A day without valid values stores this float-minimum value in all three series and
			// raises warning 25404 naming the owner and the date.
			method.getDailyAverageSeries().setValueOnDate(date, -3.4028234663852886E38);
			method.getDailyMaximumSeries().setValueOnDate(date, -3.4028234663852886E38);
			method.getDailyMinimumSeries().setValueOnDate(date, -3.4028234663852886E38);
            Object[] args = new Object[]{method.getOwner().getName(), date.format(DateTimeFormatter.ofPattern("ddLLLyyyy"))};
            method.notifyError(25404, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
		}
		// Reset follows both branches so the next day always starts from empty.
		reset();
	}
}
