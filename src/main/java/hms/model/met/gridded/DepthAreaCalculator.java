package hms.model.met.gridded;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.math3.analysis.UnivariateFunction;
import org.apache.commons.math3.analysis.interpolation.UnivariateInterpolator;

import hms.ParameterValue;
import hms.model.data.math.LogInterpolator;

/**
 * Turns duration depths into an incremental hyetograph placed around a peak position given in
 * percent.
 */
public class DepthAreaCalculator {
	private FrequencyHypotheticalMethod  model;
	private DepthAreaMethod              interpolator;
	private double                       peak;
	private double                       duration;

	ParameterValue state;
	
	protected DepthAreaCalculator(FrequencyHypotheticalMethod model) {
		this.model = model;
	}

	protected void setPeak(double peak) {
		this.peak = peak;
	}

	private double getPeak() {
		return peak;
	}

	protected void setStateRef(ParameterValue state) {
		this.state = state;
	}

	private ParameterValue getStateRef() {
		return state;
	}

	protected void setDurationValue(double duration) {
		this.duration = duration;
	}
	
	private double getDurationValue() {
		return duration;
	}
	
	private PrecipMethod getModelRef() {
		return model;
	}
	
	/**
	 * A null method falls back to the TP-40 reduction.
	 */
	protected void setMethod(DepthAreaMethod method) {
		if (method != null) {
			interpolator = method;
		} else {
			interpolator = new TP40ReductionMethod(getModelRef());
		}
	}

	private DepthAreaMethod getMethod() {
		return interpolator;
	}

	double[] distribute(double durations[], int outInterval) {
		double[] incremental = interpolateSteps(toDepthMap(durations), outInterval);
		if (model.isResortSymmetric()) return reorder(incremental);
		return incremental;
	}

	/**
	 * Sorts ascending and puts the largest value at count*peak/100+1, capped at the last position,
	 * then alternates smaller values before and after it. For example, count 10 and peak 50 give
	 * position 6. The result is
	 * written back into values.
	 */
	private double[] reorder(double[] values) {
		Arrays.sort(values);
		int count = values.length;
		double[] output = new double[count];

		int mid = Math.min((int)(count * getPeak() / 100) + 1, count - 1);
		output[mid] = values[count - 1];

		for (int i=1, j=count-2; i < count && j > 0; i++) {
			if (mid - i > 0) output[mid - i] = values[j--];
			if (mid + i < count) output[mid + i] = values[j--];
		}
		System.arraycopy(output, 0, values, 0, count);
		return values;
	}

	/**
	 * Slot 0 holds 1 minute, followed by the first 15 standard durations. Entries of incremental
	 * line up with DURATIONS_MINUTES. At least one positive entry is needed.
	 */
	private Map<Integer, Double> toDepthMap(double[] incremental) {
		Map<Integer, Double> map = new LinkedHashMap<>();
		int[] durations = new int[16];
		durations[0] = 1;
		System.arraycopy(FrequencyHypotheticalMethod.DURATIONS_MINUTES, 0,
			durations, 1, durations.length-1);

		// for the first duration in the array that isn't longer than
		// the one to use for the index, prorate the time by the
		// depth at that duration and feed to the map
		int start = -1;
		for (int i=0; i<incremental.length; i++) {
			if (incremental[i] > 0d) {
				start = i; break;
			}
		}
		double minutes = (double)FrequencyHypotheticalMethod.DURATIONS_MINUTES[start];
		double intensity = incremental[start] / minutes;
		int indx = 0;
		// Shorter durations get a constant intensity. For example, 1.5 at 15 minutes gives 0.1 per
		// minute: 1 at 0.1, 5 at 0.5, 10 at 1.0.
		while (durations[indx] < minutes) {
			double duration = (double)durations[indx];
			map.put((int)duration, duration * intensity);
			indx++;
		}

		// now feed the rest of the map with the standard data, skipping
		// negative values
		double max = getDurationValue();
		for (int y = indx; y < durations.length; y++) {
			if (durations[y] > max) break;
			for (int i=start; i < FrequencyHypotheticalMethod.DURATIONS_MINUTES.length; i++) {
				if (durations[y] == FrequencyHypotheticalMethod.DURATIONS_MINUTES[i]
					&& incremental[i] >= 0d) {
					map.put(durations[y], incremental[i]);
					break;
				}
			}
		}
		return map;
	}

	/**
	 * Keys are the x values. The state is handed over before compute because compute may read it.
	 */
	private double[] toValues(Map<Integer, Double> map) 	{

		double[] map0 = map.values().stream().mapToDouble(Double::doubleValue).toArray();
		DepthAreaMethod interpolator = getMethod();
		if (interpolator == null) return map0;

		// hand the state to the method before computing
		
		double[] arr = map.keySet().stream().mapToDouble(Integer::doubleValue).toArray();
		interpolator.setState(getStateRef());

		return interpolator.compute(arr, map0);
	}

	/**
	 * size is max/interval rounded. For example, 1440 and 60 give 24 steps. With a 50 percent
	 * peak, the first increment goes to 13.
	 */
	private double[] interpolateSteps(Map<Integer, Double> map, int interval) 	{
		double max = getDurationValue();
		int size = (int)(max / interval + 0.5);

		double[] output = new double[size + 1];

		int indx = (int)(getPeak() * size / 100) + 1;
		int bef = indx - 1;
		int aft = indx;

		// Create interpolator over the cumulative depths
		double[] arr = map.keySet().stream().mapToDouble(Integer::doubleValue).toArray();
		double[] map0 = toValues(map);
		// Log interpolation over cumulative depth. Each increment is the difference between
		// successive samples.
		UnivariateFunction function = ((UnivariateInterpolator) new LogInterpolator()).interpolate(arr, map0);

		// increments are placed alternately before and after the peak
		output[0] = 0d;
		double previous = 0d, current = 0d;
		for (int i=0; i<size; i++) {
			current = Math.min(current + interval, max);
			double interpolated = function.value(current);
			double increment = interpolated - previous;
			previous = interpolated;

			int value = 0;
			// Odd steps go before the peak and even steps after it. When one side is used up, the
			// other takes the step. Slot 0 is never written.
			if (i%2 == 1) {
				if (bef > 0) {
					value = bef--;
				} else {
					value = aft;
					aft++;
				}
			} else {
				if (aft < (size + 1)) {
					value = aft;
					aft++;
				} else {
					value = bef;
					bef--;
				}
			}
			if (value > 0 && value < (size + 1)) {
				output[value] = increment;
			}
		}
		return output;
	}
}
