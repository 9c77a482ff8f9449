/*
 * Removes the named trial from the project's optimization collection and returns the count that
 * removeByName reports, or -1 after reporting any failure.
 */
package hms.task;

import hms.ErrorProcessor;
import hms.model.data.ProjectDataRegistry;

import java.util.concurrent.Callable;

public class GetOptimizationCountTask implements Callable {

    private String name;

    public GetOptimizationCountTask(String name) {
        this.name = name;
    }

    public Integer execute() throws Exception {
        try {
            // The collection's count is passed through unchanged.
            int opCount = ProjectDataRegistry.getProject().getOptimizationManager().removeByName(name);
            return new Integer(opCount);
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
