/*
 * Renames an optimization trial and, if the rename succeeds and a value was set, stores that value
 * as the trial's description.
 */
package hms.task;

import hms.ErrorProcessor;
import hms.model.data.ProjectDataRegistry;
import hms.model.optimization.OptimizationCollection;
import hms.model.optimization.TrialProject;

import java.util.concurrent.Callable;

public class SetOptimizationDescriptionTask implements Callable {

    private String name;
    private String newName;
    private String value;

    public SetOptimizationDescriptionTask(String name, String newName) {
        this.name = name;
        this.newName = newName;
        // Null leaves the description untouched.
        this.value = null;
    }

    public void setValue(String newValue) {
        value = newValue;
    }

    public Integer execute() throws Exception {
        try {
            OptimizationCollection opm = ProjectDataRegistry.getProject().getOptimizationManager();
            // The rename sits on the left of &&, so it runs on every call; a refused rename skips
            // the description and still returns 0.
            if (opm.renameOptimization(name, newName) && value != null) {
                TrialProject opt = opm.findByName(newName);
                opt.setDescription(value);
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
