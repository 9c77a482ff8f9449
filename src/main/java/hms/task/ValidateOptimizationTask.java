/*
 * Adds a variable to the named optimization trial, unless the trial uses the univariate search and
 * already has one. Returns -1 in that case, when addVariable yields null, or when anything throws,
 * which is reported; otherwise returns 0.
 */
package hms.task;

import hms.ErrorProcessor;
import hms.model.data.ProjectDataRegistry;
import hms.model.optimization.OptimizationCollection;
import hms.model.optimization.SearchType;
import hms.model.optimization.TrialProject;

import java.util.concurrent.Callable;

public class ValidateOptimizationTask implements Callable {

    private String name;

    public ValidateOptimizationTask(String name) {
        this.name = name;
    }

    public Integer execute() throws Exception {
        try {
            OptimizationCollection opm = ProjectDataRegistry.getProject().getOptimizationManager();
            TrialProject op = opm.findByName(name);
            // With the univariate search, a trial that already has one variable gets -1 before
            // addVariable is called; other search types skip this limit.
            if (op.getSearchType() == SearchType.UNIVARIATE
                    && op.getVariables().size() >= 1) {
                return Integer.valueOf(-1);
            }
            // The explorer sends this task to add a parameter to the trial.
            if (op.addVariable() == null) {
                return Integer.valueOf(-1);
            }
            return Integer.valueOf(0);
        } catch (Throwable t) {
            ErrorProcessor.notifyError(t);
            return Integer.valueOf(-1);
        }
    }

    @Override
    public Object call() throws Exception {
        return execute();
    }
}
