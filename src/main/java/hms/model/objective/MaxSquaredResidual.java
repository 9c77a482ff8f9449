/*
 * Scores simulated against observed values by the largest squared difference at any time step,
 * leaving out missing observations. It applies to FLOW_ERROR and SWE_ERROR objectives and supports
 * only minimizing. With no usable observation the worst result for its key is returned.
 */
package hms.model.objective;

import java.io.PrintWriter;

import hms.model.optimization.ObjectiveType;

import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;
import org.apache.commons.math3.stat.descriptive.SummaryStatistics;

public class MaxSquaredResidual extends Objective {

	
	
	MaxSquaredResidual() {
		super();
	}
	
  @Override
  public ObjectiveResult evaluate(double[] simValues, double[] obsValues) {
    SummaryStatistics stats = new SummaryStatistics();

    // The loop runs over simValues.length, so obsValues must be at least that long.
    for (int i = 0; i < simValues.length; ++i) {
      // skip missing observations
      if (obsValues[i] != -3.4028234663852886E38) {
        double residual = simValues[i] - obsValues[i];
        stats.addValue(residual * residual);
      }
    }

    String key = getType().name();

    // Example: sim {3, 5} and obs {1, 9} give squared residuals 4 and 16, so the metric is 16.
    if (stats.getN() > 0L) {
      double value = stats.getMax();
      return ObjectiveResult.of(Metric.create(key, value));
    }

    return ObjectiveResult.worst(key);
  }
	
	@Override
	public ObjectiveStatistic getType() {
		return ObjectiveStatistic.MAX_SQUARED_RESIDUAL;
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
	
	
	

}//end of MaxSquaredResidual.java
