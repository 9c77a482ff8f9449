/*
 * Computes percent bias: the summed residuals (simulated minus observed) as a percentage of the
 * summed observations, over steps whose observation is not -Float.MAX_VALUE. The result is signed;
 * with a positive observed sum, it is positive when the simulation runs high overall.
 */
package hms.model.objective;

import java.io.PrintWriter;

import hms.model.optimization.ObjectiveType;

import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;
import org.apache.commons.math3.stat.descriptive.SummaryStatistics;

public class PercentBiasObjective extends Objective {
    PercentBiasObjective() {
    }

    @Override
    public ObjectiveResult evaluate(double[] simValues, double[] obsValues) {
        SummaryStatistics residualStat = new SummaryStatistics();
        SummaryStatistics obsStat = new SummaryStatistics();
        for (int i = 0; i < simValues.length; i++) {
            if (obsValues[i] != -Float.MAX_VALUE) {
                // Both statistics take exactly the same steps, so their sums cover matching
                // periods.
                residualStat.addValue (simValues[i] - obsValues[i]);
                obsStat.addValue (obsValues[i]);
            }
        }

        String name = getType().name();
        if (residualStat.getN () > 0) {
            // Example: observations 10 and 20 with simulations 12 and 21 give a residual sum of 3
            // over an observed sum of 30, so 10.
            double out = 100*(residualStat.getSum()/obsStat.getSum());
            return ObjectiveResult.of(Metric.of(name, out));
        }
        // No usable step leaves nothing to compare, so the worst value is returned.
        return ObjectiveResult.worst(name);
    }

    @Override
    public ObjectiveStatistic getType() {
        return ObjectiveStatistic.PERCENT_BIAS;
    }

    @Override
    public boolean appliesTo(ObjectiveType type) {
        if(type.equals(ObjectiveType.FLOW_ERROR) || (type.equals(ObjectiveType.SWE_ERROR))) {
            return true;
        }
        return false;
    }

    @Override
    public boolean supportsGoalType(GoalType goal) {
        if(goal.equals(GoalType.MINIMIZE)) {
            return true;
        }
        return false;
    }

    @Override
    public void writeReport(PrintWriter writer) {
        super.writeReport(writer);
        writer.println("End Objective Function:");
    }
}
