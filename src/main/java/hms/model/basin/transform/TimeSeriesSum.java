package hms.model.basin.transform;

import java.util.Vector;

import org.apache.commons.math3.analysis.UnivariateFunction;
import org.apache.commons.math3.analysis.interpolation.SplineInterpolator;
import org.apache.commons.math3.analysis.interpolation.UnivariateInterpolator;

/**
 * Array with independent time series index. This works essentially like a
 * Vector with added functionality.
 */
class TimeSeriesSum {
	/** Constant interval of time series in minutes. */
	private final int interval;

	/** Vector of times in minutes. */
	private final Vector<Integer> times;

	/** Vector of double values pegged to the time index. */
	private final Vector<Double> values;

	/**
	 * Constructor.
	 * 
	 * @param interval
	 *            - Resolution of arrays in minutes
	 * @param duration
	 *            - Length of timeframe in minutes
	 * */
	public TimeSeriesSum(final int interval, final int duration) {
		// Interval must be positive. With zero the loop never ends, and negative values give
		// decreasing times.
		this.interval = interval;
		this.times = new Vector<Integer>();
		this.values = new Vector<Double>();

		// Creates one zero slot per started interval. For example, interval 15 and duration 60
		// give times 0, 15, 30, 45; duration 50 also gives four slots.
		for (int i = 0; i * interval < duration; i++) {
			times.add(i * interval);
			values.add(0d);
		}
	}

	/**
	 * Return the index of the value pegged to the given time.
	 * 
	 * @param time
	 *            - Time in minutes
	 * @return Index of value
	 * */
	private int toIndex(final int time) {
		// Integer division rounds down, so time 20 with interval 15 maps to index 1 (time 15).
		return time / interval;
	}

	/**
	 * Make sure sum vector has at least enough time/value pairs to handle the
	 * time frame given
	 * 
	 * @param offset
	 *            - Starting time in minutes
	 * @param duration
	 *            - Length of timeframe in minutes
	 * */
	private void ensureCapacity(int offset, int duration) {
		// The last index needed is offsetIdx + stepCount, so the vectors must be longer than that.
		final int stepCount = duration / interval;
		int offsetIdx = toIndex(offset); // truncates to int

		// check whether this array's times can cover entire input array
		if (offsetIdx + stepCount > times.size() - 1) {
			// Example: size 4, offset 30 (index 2) and duration 45 (3 steps) need index 5. That is
			// 2 new slots, at times 60 and 75.
			int stepsNeeded = (offsetIdx + stepCount) - times.size() + 1;
			// Throws on an empty vector, so a sum built with a zero duration cannot grow.
			int current = times.lastElement();

			for (int i = 0; i < stepsNeeded; i++) {
				times.add(current + (i + 1) * interval);
				values.add(0d);
			}
		}
	}

	/**
	 * Return true if the starting time in suitable within this sum.
	 * 
	 * @param offset
	 *            - Starting time in minutes
	 * @param exactMod
	 *            - True if starting time has to be an even factor of the
	 *            interval given time and value
	 * @return true if starting time can be handled
	 * */
	private boolean isValidStart(int offset, boolean exactMod) {
		boolean valid = true;

		// Zero passes even when exactMod is set, and a zero interval never reaches the remainder
		// test.
		if (offset == 0) {
			// special 0 case
			return valid;
		} else if (offset < 0) {
			valid = false;
		} else if (exactMod) {
			// array and offset start times have to be in sync
			// (only for array, sum is more flexible)
			if (Math.IEEEremainder(offset, interval) != 0) {
				valid = false;
			}
		}
		return valid;
	}

	/**
	 * Return true if the array can be handled by this sum.
	 * 
	 * @param array
	 *            - New data in double[] form
	 * @return true if list can be handled
	 * */
	private boolean isValidArray(double[] array) {
		boolean valid = true;

		try {
			if (array.length < 1) {
				valid = false;
			}
		} catch (NullPointerException nPExc) {
			valid = false;
		}
		return valid;
	}

	/**
	 * Return true if the interval between individual steps matches the value of
	 * the interval for this array.
	 * 
	 * @param newInterval
	 *            - Interval for new array in minutes
	 * @return true if interval is compatible
	 * */
	private boolean isValidInterval(int newInterval) {
		return (newInterval == interval);
	}

	/**
	 * Add the time series to this array of time/value pairs. The array needs to
	 * match the interval of this array
	 * 
	 * @param offset
	 *            - Starting time in minutes
	 * @param array
	 *            - New data in double[] form
	 * @param interval
	 *            - Interval of new data
	 * */
	public void add(int offset, final double[] array, int interval) {
		if (!isValidStart(offset, true)) {
			throw new IllegalArgumentException("Invalid Starting Time");
		} else if (!isValidArray(array)) {
			throw new IllegalArgumentException("Invalid Array");
		} else if (!isValidInterval(interval)) {
			throw new IllegalArgumentException("Invalid Array Interval");
		}

		// Covers indices offsetIdx through offsetIdx + length - 1. This relies on the offset being
		// an exact multiple of the interval.
		ensureCapacity(offset, (array.length - 1) * this.interval);

		// add first elements of given array to sum array
		int offsetIdx = toIndex(offset);
		for (int i = 0; i < array.length; i++) {
			final Double current = values.get(offsetIdx + i);
			values.set(offsetIdx + i, current + array[i]);
		}
	}

	/**
	 * Subtract interpolated values array from this array.
	 * 
	 * @param offset
	 *            - Starting time in minutes
	 * @param array
	 *            - Interpolated data in double[] form
	 * @param interval
	 *            - Interval of new data (interpolated)
	 * */
	public void subtractInterpolated(int offset, final double[] array,
			int interval) {
		if (!isValidStart(offset, false)) {
			throw new IllegalArgumentException("Invalid Starting Time");
		} else if (!isValidArray(array)) {
			throw new IllegalArgumentException("Invalid Array");
		} else if (!isValidInterval(interval)) {
			throw new IllegalArgumentException("Invalid Array Interval");
		}

		// make x axis for interpolation
		final double[] capturedTimes = new double[array.length];
		for (int i = 0; i < array.length; i++) {
			capturedTimes[i] = offset + (double) interval * i;
		}

		// interpolate
		final UnivariateInterpolator interpolator = new SplineInterpolator();
		// The spline needs at least three points with strictly increasing times, so shorter arrays
		// throw here.
		final UnivariateFunction interpFunc = interpolator.interpolate(
				capturedTimes, array);

		// The offset need not line up with this grid, since the spline is evaluated at this sum's
		// own times. Capacity is never extended here.
		for (int i = 0; i < values.size(); i++) {
			if (times.get(i) < capturedTimes[0]) {
				continue;
			} else if (times.get(i) > capturedTimes[capturedTimes.length - 1]) {
				// Slots past the last captured time are overwritten with this value, and their
				// previous sums are lost.
				values.set(i, -1.0 * Float.MAX_VALUE);
			} else {
				final double value = values.get(i)
						- interpFunc.value(times.get(i));
				values.set(i, value);
			}
		}
	}

	/**
	 * Return a copy of the first length values of this array.
	 * 
	 * @param length
	 *            - Number of data items to return
	 * @return double[] of length data
	 * */
	public double[] copyFirst(int length) {
		if (length > values.size())
			throw new IllegalArgumentException(
					"Requested Length Exceeds Array Length");

		// create new return value array
		double[] retArray = new double[length];
		for (int i = 0; i < retArray.length; i++) {
			retArray[i] = values.get(i);
		}

		return retArray;
	}

	/**
	 * Return a copy of the all values of this array.
	 * 
	 * @return double[] of all data
	 */
	public double[] getValues() {
		return copyFirst(values.size());
	}
}
