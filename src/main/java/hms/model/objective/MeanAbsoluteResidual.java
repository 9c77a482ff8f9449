/*
 * Scores simulated against observed values by the average absolute difference over the time steps
 * whose observation isn't missing. It applies to FLOW_ERROR and SWE_ERROR objectives and supports
 * only minimizing. When every observation is missing, the worst result is returned instead.
 */
package hms.model.objective;

import java.io.PrintWriter;

import hms.model.optimization.ObjectiveType;

import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;
import org.apache.commons.math3.stat.descriptive.SummaryStatistics;

public class MeanAbsoluteResidual extends Objective {

	
	
	
	MeanAbsoluteResidual() {
		super();
	}
	
	
	
  @Override
  public ObjectiveResult evaluate(double[] simValues, double[] obsValues) {
    SummaryStatistics stats = new SummaryStatistics();
    for (int i = 0; i < simValues.length; ++i) {
      // skip missing observations
      if (obsValues[i] != -3.4028234663852886E38) {
        stats.addValue(Math.abs(simValues[i] - obsValues[i]));
      }
    }

    String key = getType().name();

    if (stats.getN() > 0L) {
      // The divisor is the count of non-missing steps, so skipped steps don't pull the mean toward
      // zero. Example: residuals 2 and 4 give 6 / 2 = 3.
      double value = stats.getSum() / stats.getN();
      return ObjectiveResult.of(Metric.create(key, value));
    }

    return ObjectiveResult.worst(key);
  }
	
	@Override
	public ObjectiveStatistic getType() {
		return ObjectiveStatistic.MEAN_ABSOLUTE_RESIDUAL;
	}	
	
	
	
	@Override
	public boolean appliesTo(ObjectiveType otype) {
		if (otype.equals(ObjectiveType.FLOW_ERROR) || otype.equals(ObjectiveType.SWE_ERROR)) {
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
	
	
	
	
	
}//end of MeanAbsoluteResidual.java
