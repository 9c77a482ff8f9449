/*
 * Renames a Monte Carlo analysis and, when a value has been set, stores it as the description
 * under the new name. Returns -1 if the rename is refused or anything throws, else 0.
 */
package hms.task;

import hms.ErrorProcessor;
import hms.model.data.ProjectDataRegistry;
import hms.model.montecarlo.MonteCarloAnalysis;
import hms.model.montecarlo.MonteCarloStore;

import java.util.concurrent.Callable;

public class SetMonteCarloDescriptionTask
        implements Callable {

    private String name;
    private String newName;
    private String value;

    public SetMonteCarloDescriptionTask(String name, String newName) {
        this.name = name;
        this.newName = newName;
        // Null leaves the description untouched, so setValue must run before execute to change it.
        this.value = null;
    }

    public void setValue(String newValue) {
        value = newValue;
    }

    public Integer execute() throws Exception {
        try {
            MonteCarloStore mm = ProjectDataRegistry.getProject().getMonteCarloManager();
            boolean result = false;
            if (mm.renameComponent(name, newName)) {
                result = true;
            } else {
                return new Integer(-1);
            }
            if (result && value != null) {
                // The lookup uses newName because the rename has already happened; result is
                // always true here, since a refused rename returned early.
                MonteCarloAnalysis component = mm.findComponent(newName);
                component.setDescription(value);
            }
            return new Integer(0);
        } catch (Throwable t) {
            ErrorProcessor.notifyError(t);
            return new Integer(-1);
        }
    }

    @Override
    public Object call()
            throws Exception {
        return execute();
    }
}
