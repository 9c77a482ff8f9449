/*
 * Compares the peak of the simulated series with the peak of the observed series and reports their
 * absolute difference as a percentage of the observed peak. It applies only to flow objectives and
 * is minimized.
 */
package hms.model.objective;

import java.io.PrintWriter;

import hms.model.optimization.ObjectiveType;

import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;
import org.apache.commons.math3.stat.descriptive.SummaryStatistics;

public class PercentErrorPeakFlowObjective extends Objective {

    PercentErrorPeakFlowObjective() {
    }

    @Override
    public ObjectiveResult evaluate (double[] simValues, double[] obsValues) {
        SummaryStatistics maxSim = new SummaryStatistics();
        SummaryStatistics maxObserved = new SummaryStatistics();
        // Begins at index 0, so every step counts toward both peaks.
        for (int i = 0; i < simValues.length; i++) {
            // Unlike the observed peak, the simulated peak includes steps with a missing
            // observation, so a simulated spike there still counts.
            maxSim.addValue(simValues[i]);
            if (obsValues[i] != -Float.MAX_VALUE) {
                maxObserved.addValue (obsValues[i]);
            }
        }

        String name = getType().name();
        if (maxObserved.getN() > 0) {
            // Example: a simulated peak of 110 against an observed peak of 100 gives
            // 100*|110-100|/100 = 10; an undershoot to 90 also gives 10.
            double out = 100*Math.abs(maxSim.getMax() - maxObserved.getMax())/maxObserved.getMax();
            return ObjectiveResult.of(Metric.of(name, out));
        }
        // Returned when every observation is -Float.MAX_VALUE.
        return ObjectiveResult.worst(name);
    }

    @Override
    public ObjectiveStatistic getType() {
        return ObjectiveStatistic.PERCENT_ERROR_PEAK_FLOW;
    }

    @Override
    public boolean appliesTo(ObjectiveType type) {
        if(type.equals(ObjectiveType.FLOW_ERROR)) {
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
