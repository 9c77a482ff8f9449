/*
 * Looks up the named depth-area analysis and stores it, tagged with this task's class, as the
 * registry's compute spec; returns 0, or -1 if anything throws.
 */
package hms.task;

import hms.ErrorProcessor;
import hms.model.data.ProjectDataRegistry;

import java.util.concurrent.Callable;

public class DepthAreaRemoveTask implements Callable {

    private String areaName;

    /**
     * Create new instance.
     * @param name Name of the depth area analysis.
     */
    public DepthAreaRemoveTask(String name) {
        this.areaName = name;
    }

    public Integer execute() throws Exception {
        try {
            // The lookup result is passed on with no null check; a 0 result only means that no
            // call threw.
            ProjectDataRegistry.setComputeSpec(ProjectDataRegistry.getProject().getDepthAreaAnalysisManager().findByName(areaName, true), DepthAreaRemoveTask.class);
            return new Integer(0);
        } catch(Throwable t) {
            ErrorProcessor.notifyError(t);
            return new Integer(-1);
        }
    }

    public Object call() throws Exception {
        return execute();
    }

}
