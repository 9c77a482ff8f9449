package hms.model.met.gridded;

import hms.model.data.DataObserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The depth-area-duration curves of an HMR 52 storm: one curve of depth (inches) against duration
 * (hours) for each of the storm areas the user's duration-depth tables are given for. The depth of
 * any storm area is interpolated between the two curves around it, linearly in the logarithm of
 * the area; areas outside the curves take the nearest curve.
 */
class DepthCurve {
	private final List<Curve> curves = new ArrayList<>();

	/** Adds the curve of the table for the storm area; a missing table adds nothing. */
	void addPoint(double area, DataObserver table) {
		if (table != null) {
			curves.add(new Curve(this, area, table));
		}
	}

	/** Orders the curves by area, ready for interpolation. */
	void build() {
		Collections.sort(curves);
	}

	boolean isEmpty() {
		return curves.isEmpty();
	}

	/**
	 * The depth, in inches, of the storm of the given area and duration.
	 *
	 * @param area the storm area, square miles
	 * @param hours the duration, hours
	 */
	double getDepth(double area, double hours) {
		if (curves.isEmpty()) {
			return 0.0;
		}
		int last = curves.size() - 1;
		if (area <= curves.get(0).getLevel()) {
			return depthAt(curves.get(0), hours);
		}
		if (area >= curves.get(last).getLevel()) {
			return depthAt(curves.get(last), hours);
		}
		int upper = 1;
		while (curves.get(upper).getLevel() < area) {
			upper++;
		}
		Curve low = curves.get(upper - 1);
		Curve high = curves.get(upper);
		double weight = (Math.log(area) - Math.log(low.getLevel()))
				/ (Math.log(high.getLevel()) - Math.log(low.getLevel()));
		return (1.0 - weight) * depthAt(low, hours) + weight * depthAt(high, hours);
	}

	/** The curve's depth at the duration, linear between its points and held at its ends. */
	private static double depthAt(Curve curve, double hours) {
		double[] times = curve.getTimes();
		double[] values = curve.getValues();
		if (times == null || times.length == 0) {
			return 0.0;
		}
		if (hours <= times[0]) {
			// Below the first duration the depth falls to zero at zero duration.
			return times[0] > 0.0 ? values[0] * Math.max(hours, 0.0) / times[0] : values[0];
		}
		for (int i = 1; i < times.length; i++) {
			if (hours <= times[i]) {
				double fraction = (hours - times[i - 1]) / (times[i] - times[i - 1]);
				return values[i - 1] + fraction * (values[i] - values[i - 1]);
			}
		}
		return values[values.length - 1];
	}
}
