/*
 * Computes a seasonal factor from elapsed time. Years since the start time, clamped to 1–10, blend
 * two power terms by weight. The blend is scaled by 6.5 and a day-of-year exponential, and the
 * result is clamped to 3–6.5.
 */
package hms.model.basin.sediment;

import hec.heclib.util.HecTime;

public class TimeFactor {
	private double weight;
	private HecTime startTime;
	
	

	public TimeFactor(HecTime time, double d) {
		startTime = time;
		weight = d;
	}

	public double computeFactor(HecTime caseTime, int dayOfYear) {
		double day2 = 365.25;
		// elapsed years since the start time, kept between 1 and 10
		double d2 = Math.min(10.0D, Math.max(1.0D, (double)(caseTime.julian() - startTime.julian()) / day2) );
		double d3 = weight * Math.pow(d2, -0.290000000000000D) + (1D - weight) * Math.pow(20D - d2, -0.290000000000000D);
		// For example, weight 1, one year elapsed and day 0 give d3 = 1 and d4 = 6.5 × (2 − 1) =
		// 6.5.
		double d4 = 6.5D * d3 * (2D - Math.exp((double)dayOfYear / (double)200));
		double d5 = Math.min(Math.max(d4, 3D), 6.5D);
		return d5;
	}

}
