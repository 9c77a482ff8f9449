/*
 * Scores simulated against observed values by the mean squared residual. The sum of squares comes
 * from a fresh SumSquaredResiduals, and both the mean and that sum are returned as metrics. Only
 * minimizing is supported, and it applies only to FLOW_ERROR objectives.
 */
package hms.model.objective;

import java.io.PrintWriter;

import hms.model.optimization.ObjectiveType;

import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;

public class MeanSquaredResidual extends Objective {

	
	
	
	MeanSquaredResidual() {
		super();
	}
	
  @Override
  public ObjectiveResult evaluate(double[] simValues, double[] obsValues) {
    SumSquaredResiduals ssr = new SumSquaredResiduals();
    String keySsr = ssr.getType().name();
    // The sum is computed before the length check, so empty input still goes through
    // SumSquaredResiduals first.
    double ssrVal = ssr.evaluate(simValues, obsValues).getPrimaryValue();

    String key = getType().name();

    if (simValues.length > 0) {
      // The divisor is simValues.length, which counts every step. Example: a sum of 20 over 4
      // steps gives 5.
      double meanSquared = ssrVal / (double) simValues.length;
      return ObjectiveResult.of(Metric.create(key, meanSquared), Metric.create(keySsr, ssrVal));
    }

    return ObjectiveResult.worst(key);
  }
	
	@Override
	public ObjectiveStatistic getType() {
		return ObjectiveStatistic.MEAN_SQUARED_RESIDUAL;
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
		if (gType.equals(GoalType.MINIMIZE)) {
			return true;
		}
		return false;
	}	
	
	
	@Override
	public void writeReport(PrintWriter w) {
		super.writeReport(w);
		w.println("End Objective Function:");
	}	
	
	
	
	
	
	
}//end of class MeanSquaredResidual.java
