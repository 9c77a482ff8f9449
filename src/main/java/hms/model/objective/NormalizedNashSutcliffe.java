/*
 * Rescales the Nash-Sutcliffe efficiency from NashSutcliffe with 1 / (2 - NSE) and returns both
 * the scaled and the raw value. It applies only to FLOW_ERROR objectives and supports only
 * maximizing.
 */
package hms.model.objective;

import hms.model.optimization.ObjectiveType;

import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;

public class NormalizedNashSutcliffe extends Objective {

	
	
	NormalizedNashSutcliffe() {
		super();
	}
	
	
	@Override
	public ObjectiveResult evaluate(double[] simValues, double[] obsValues) {
		//NSE
		NashSutcliffe obj = new NashSutcliffe();
		String keyNse = obj.getType().name();
		// Because NSE is at most 1, 2 - NSE is at least 1 and the scaled value lies in (0, 1].
		// Example: NSE 0 gives 0.5, NSE -1 gives 1/3, and NSE 1 gives 1.
		double nse = obj.evaluate(simValues, obsValues).getPrimaryValue();
		
		//Normalize NSE
		double nnse = 1.0/(2.0-nse);
		
		String key = getType().name();
		
		return ObjectiveResult.of(Metric.create(key, nnse), Metric.create(keyNse, nse));
	}//end of computeObjective	
	
	
	@Override
	public ObjectiveStatistic getType() {
		return ObjectiveStatistic.NORMALIZED_NASH_SUTCLIFFE;
	}
		
	@Override
	public boolean appliesTo(ObjectiveType otype) {
		if (otype.equals(ObjectiveType.FLOW_ERROR)) {
			return true;
		}
		return false;
	}		
	
	@Override
	public boolean supportsGoalType(GoalType gType) {
		if (gType.equals(GoalType.MAXIMIZE)) {
			return true;
		}
		return false;
	}		
	


	
	
}//end of NormalizedNashSutcliffe.java
