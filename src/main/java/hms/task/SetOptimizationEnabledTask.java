/*
 * Looks up the named optimization trial in the current project and calls its compute method, then
 * turns the outcome into 0 or -1. Errors go to the error processor.
 */
package hms.task;

import hms.ErrorProcessor;
import hms.model.data.ProjectDataRegistry;
import hms.model.optimization.OptimizationCollection;
import hms.model.optimization.TrialProject;

import java.util.concurrent.Callable;

/**
 * Computes the named optimization trial for its progress dialog (ShowOptimizationDialogs).
 */
public class SetOptimizationEnabledTask implements Callable {

    private String name;
    private boolean enabled;

    public SetOptimizationEnabledTask(String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
    }

    public Integer execute() throws Exception {
        try {
            OptimizationCollection opm = ProjectDataRegistry.getProject().getOptimizationManager();
            TrialProject op = opm.findByName(name);
            // Starting at -1 means any nonzero compute code counts as failure; a code of 2, for
            // example, maps to -1.
            int result = -1;
            // Returns 0 only when the trial computes; a missing optimization throws here and
            // yields -1.
            if (op.compute() == 0) {
                result = 0;
            }
            return Integer.valueOf(result);
        } catch (Throwable t) {
            ErrorProcessor.notifyError(t);
            return new Integer(-1);
        }
    }

    @Override
    public Object call() throws Exception {
        return execute();
    }
}
