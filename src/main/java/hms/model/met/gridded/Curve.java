/*
 * Holds one curve of time and value ordinates tagged with a level, filled either from a
 * paired-data record or later through setValues. Curves order by level, so a sorted collection of
 * them runs from lowest to highest level.
 */
package hms.model.met.gridded;

import hec.heclib.dss.HecDataConversion;
import hec.heclib.util.HecDoubleArray;

import hms.model.data.DataObserver;

class Curve implements Comparable {
	final DepthCurve owner;
	private double 		 level;
	private double[]     times;
	private double[]     values;

	Curve(DepthCurve owner, double level, DataObserver record) {
		this.owner = owner;
		this.level = level;
		load(record);
	}

	Curve(DepthCurve owner, double level) {
		this.owner = owner;
		this.level = level;
	}
	
	
	final double 		getLevel()		{return level;}
	final double[] 		getTimes() 		{return times;}
	private void 		setTimes(double[] times) {this.times = times;}
	final double[] 		getValues() 	{return values;}
	final void 			setValues(double[] values) {this.values = values;}


	private void load(DataObserver record) {
		HecDoubleArray x = new HecDoubleArray();
		HecDoubleArray y = new HecDoubleArray();
		record.readOrdinates(x, y);
		times = toDoubleArray(x);
		values = toDoubleArray(y);
		// Values are converted in place only when the record's y units report unit system 2; times
		// are never converted.
		if (HecDataConversion.getUnitSystem(record.getYUnits())
			== 2) {
			HecDataConversion.convertDoubleUnits(
				values, values.length,
				101, 201);
		}
	}

	private double[] toDoubleArray(HecDoubleArray array) {
		double[] answer = new double[array.numberElements()];
		for (int i = 0; i < answer.length; i++) {
			answer[i] = array.element(i).value();
		}
		return answer;
	}
	
	/**
	 * Linear interpolation over times, which must be ascending: an exact match returns that value,
	 * a point before the first time returns the first value, and a point past the last time leaves
	 * y at 0. Example: times {0, 10} and values {0, 4} with x 5 give 5/10*4+0 = 2.
	 */
	private double interpolate(double x) {
		double y = 0d;
		for (int i = 0; i < times.length; i++) {
			if (x == times[i]) {
				y = values[i]; break;
			}
			if (x > times[i]) {
				continue;
			}
			if (i == 0) {
				y = values[0]; break;
			}
			y = (x - times[i-1]) / (times[i] - times[i-1]) *
				(values[i] - values[i-1]) + values[i-1];
			break;
		}
		return y;
	}

	/**
	 * Orders by level only, so two curves with equal levels compare as 0 whatever their ordinates.
	 */
	public int compare(Curve value) {
		int result = 0;
		if (this.getLevel() < value.getLevel()) {
			result = -1;
		} else if (this.getLevel() > value.getLevel()) {
			result = 1;
		}
		return result;
	}

	@Override
	public int compareTo(Object o) {
		// Casts without a check, so comparing with anything but a Curve throws ClassCastException.
		return compare((Curve)o);
	}
}
