/*
 * Looks up the named optimization trial and hands it to the registry as the compute spec, tagged
 * with this class. Returns 0, or -1 after a reported failure; the final return is reached only
 * through the catch.
 */
package hms.task;

import hms.ErrorProcessor;
import hms.model.data.ProjectDataRegistry;
import hms.model.optimization.OptimizationCollection;

import java.util.concurrent.Callable;

public class DeleteOptimizationTask implements Callable {

    private String name;

    public DeleteOptimizationTask(String name) {
        this.name = name;
    }

    public Integer execute()
            throws Exception {
        try {
            OptimizationCollection opt = ProjectDataRegistry.getProject().getOptimizationManager();
            ProjectDataRegistry.setComputeSpec(opt.findByName(name), DeleteOptimizationTask.class);
            return new Integer(0);
        } catch (Throwable t) {
            ErrorProcessor.notifyError(t);

        }
        return new Integer(-1);
    }

    @Override
    public Object call() throws Exception {
        return execute();
    }
}
