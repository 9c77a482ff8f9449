/*
 * Creates a new Monte Carlo analysis from an existing one under a new name and gives it the stored
 * description. Returns 0 when createComponent yields an analysis, and -1 when it yields null or
 * anything throws.
 */
package hms.task;

import hms.ErrorProcessor;
import hms.model.data.ProjectDataRegistry;
import hms.model.montecarlo.MonteCarloAnalysis;
import hms.model.montecarlo.MonteCarloStore;

import java.util.concurrent.Callable;

public class SetMonteCarloParamTask implements Callable {

    private String name;
    private String newName;
    private String value;

    public SetMonteCarloParamTask(String name) {
        this.name = name;
        // Both default to empty strings, so without setNewName the new analysis is requested under
        // an empty name.
        this.newName = "";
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
            MonteCarloStore mm = ProjectDataRegistry.getProject().getMonteCarloManager();
            MonteCarloAnalysis existingOpt = mm.findComponent(name);
            MonteCarloAnalysis newAnalysis = mm.createComponent(existingOpt, newName);
            // Success depends only on createComponent returning non-null; the source analysis is
            // not checked here.
            if (newAnalysis != null) {
                newAnalysis.setDescription(value);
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
