/*
 * Scores a simulated series against observed values by the largest absolute difference at any time
 * step, leaving out missing observations. Only minimizing is supported, and it applies only to
 * FLOW_ERROR objectives. When no observation is usable, the worst result for this statistic's key
 * is returned instead of a number.
 */
package hms.model.objective;

import java.io.PrintWriter;

import hms.model.optimization.ObjectiveType;

import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;
import org.apache.commons.math3.stat.descriptive.SummaryStatistics;

public class MaxAbsoluteResidual extends Objective {

	
	MaxAbsoluteResidual() {
		super();
	}
	
  @Override
  public ObjectiveResult evaluate(double[] simValues, double[] obsValues) {
    SummaryStatistics stats = new SummaryStatistics();
    // obsValues must be at least as long as simValues, since the loop indexes both by the
    // simulated length.
    for (int i = 0; i < simValues.length; ++i) {
      // skip missing observations
      if (obsValues[i] != -3.4028234663852886E38) {
        stats.addValue(Math.abs(simValues[i] - obsValues[i]));
      }
    }

    String key = getType().name();

    // Example: sim {3, 5} and obs {1, 9} give residuals 2 and 4, so the metric is 4.
    if (stats.getN() > 0L) {
      double value = stats.getMax();
      return ObjectiveResult.of(Metric.create(key, value));
    }

    return ObjectiveResult.worst(key);
  }
	
	@Override
	public ObjectiveStatistic getType() {
		return ObjectiveStatistic.MAX_ABSOLUTE_RESIDUAL;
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

}//end of MaxAbsolute residual
