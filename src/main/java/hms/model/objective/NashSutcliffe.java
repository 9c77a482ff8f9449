/*
 * Computes the Nash-Sutcliffe efficiency: 1 minus the sum of squared residuals divided by the sum
 * of squared deviations of the observations from their mean. Only steps whose observation isn't
 * missing are used. Two passes are needed because the observed mean must be known before the
 * deviations can be summed. Only maximizing is supported; 1 is a perfect match, and values fall
 * below 0 when the simulation fits worse than the observed mean.
 */
package hms.model.objective;

import java.io.PrintWriter;

import hms.model.optimization.ObjectiveType;

import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;
import org.apache.commons.math3.stat.descriptive.SummaryStatistics;

public class NashSutcliffe extends Objective {

	
	
	
	
	
	
	
	NashSutcliffe() {
		super();
	}
	
	
	@Override
	public ObjectiveResult evaluate(double[] simValues, double[] obsValues) {
		SummaryStatistics stats= new SummaryStatistics();
		for(int i=0;i<simValues.length;++i) {
			// skip missing observations
			if (obsValues[i]!=-3.4028234663852886E38) {
				stats.addValue(obsValues[i]);
			}
		}
		String key = getType().name();
		// With no usable observation the mean is undefined, so the worst result is returned before
		// the second pass.
		if (stats.getN() < 1L) {
		  return ObjectiveResult.worst(key);
		}
		double meanObs= stats.getMean();
		SummaryStatistics t1 = new SummaryStatistics();
		SummaryStatistics t2 = new SummaryStatistics();
		for(int i=0;i<simValues.length;++i) {
			// This uses the same missing-value test as the first pass, so both sums cover exactly
			// the steps counted in the mean.
			if (obsValues[i]!=-3.4028234663852886E38) {
				double term1 = (simValues[i]-obsValues[i])*(simValues[i]-obsValues[i]);
				t1.addValue(term1);
				double term2 = (obsValues[i]-meanObs)*(obsValues[i]-meanObs);
				t2.addValue(term2);
			}
		}
		// Example: obs {1, 3} and sim {2, 2} give mean 2, t1 = 1 + 1 = 2 and t2 = 1 + 1 = 2, so
		// the score is 0. If every observation is equal, t2 sums to 0 and the division yields
		// -Infinity, or NaN when t1 is also 0.
		double obj = 1.0-(t1.getSum()/t2.getSum());
		return ObjectiveResult.of(Metric.create(key, obj));
	}//end of computeObjective
	
	
	
	@Override
	public ObjectiveStatistic getType() {
		return ObjectiveStatistic.NASH_SUTCLIFFE;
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
	

	@Override
	public void writeReport(PrintWriter w) {
		super.writeReport(w);
		w.println("End Objective Function:");		
	}	


}//end of NashSutcliffe.java
