/*
 * Provides a compute listener for one trial in which every callback is empty, so a subclass
 * overrides only the events it needs. The trial passes to the ComputeListener constructor and is
 * read back through getCompute.
 */
package hms.model.optimization;

import hec.heclib.util.HecTime;

import hms.model.objective.ObjectiveStatistic;
import hms.model.project.ComputeListener;
import hms.model.project.OutputControlMode;

import java.util.TimeZone;

import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;

/**
 * Compute listener for an optimization trial with empty callbacks.
 */
public class OptimizationProjectAdapter extends ComputeListener {

    public OptimizationProjectAdapter(TrialProject optimizer) {
        super(optimizer);
    }

    /** The trial this listener follows; null after detach. */
    public TrialProject getTrialProject() {
        // Casts the superclass's compute object back to TrialProject.
        return (TrialProject) getCompute();
    }

    public TrialProject getProject() {
        // Returns the same object as getTrialProject.
        return getTrialProject();
    }

    /**
     * This setter and every hook below ignore their arguments and do nothing; they exist only to
     * be overridden.
     */
    public void setOptimizationName(String n) {}

    public void setDescription(String desc) {}

    public void setStartTime(HecTime t) {}

    public void setEndTime(HecTime t) {}

    public void setIndex(int idx) {}

    public void setTimeZone(TimeZone tz) {}

    public void setFileName(String message) {}

    public void clearResults() {}

    public void clearErrors() {}

    public void reset() {}

    public void finish() {}

    public void onOptimizationEvent(OptimizationRun e) {}

    public void onOptimizationStart(OptimizationRun e) {}

    public void setMessage(String message) {}

    public void setGoalType(GoalType r) {}

    public void setAlgorithm(SearchType type) {}

    public void setObjectiveType(ObjectiveType objType) {}

    public void setTask(ObjectiveStatistic prediction) {}

    public void onOptimizationEnd(OptimizationRun e) {}

    public void setProjectSetting(OutputControlMode value) {}

}
