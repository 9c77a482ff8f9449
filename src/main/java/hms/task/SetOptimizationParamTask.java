/*
 * Copies an existing optimization trial under a new name and sets the copy's description to the
 * stored value. Returns 0 when a trial is found under the new name afterward, and -1 otherwise or
 * after a reported failure.
 */
package hms.task;

import hms.ErrorProcessor;
import hms.model.data.ProjectDataRegistry;
import hms.model.optimization.OptimizationCollection;
import hms.model.optimization.TrialProject;

import java.util.concurrent.Callable;

public class SetOptimizationParamTask implements Callable {

    private String name;
    private String newName;
    private String value;

    public SetOptimizationParamTask(String name) {
        this.name = name;
        this.newName = "";
        // Both default to empty strings; set them before execute.
        this.value = "";
    }

    public void setNewName(String newValue) {
        newName = newValue;
    }

    public void setValue(String newValue) {
        value = newValue;
    }

    public Integer execute() throws Exception {
        try {
            OptimizationCollection opm = ProjectDataRegistry.getProject().getOptimizationManager();
            TrialProject existingOpt = opm.findByName(name);
            // The copy call's outcome is not inspected; success is judged by the lookup on the
            // next line.
            opm.createCopy(existingOpt, newName);
            TrialProject newOpt = opm.findByName(newName);
            if (newOpt != null) {
                newOpt.setDescription(value);
                return Integer.valueOf(0);
            } else {
                return Integer.valueOf(-1);
            }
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
