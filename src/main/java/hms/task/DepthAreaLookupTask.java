/*
 * Removes the named analysis from the current project's depth-area manager and returns the int
 * from removeAnalysis, or -1 if any call throws.
 */
package hms.task;

import hms.ErrorProcessor;
import hms.model.data.ProjectDataRegistry;

import java.util.concurrent.Callable;

public class DepthAreaLookupTask implements Callable {

    private String areaName;

    public DepthAreaLookupTask(String name) {
        this.areaName = name;
    }

    public Integer execute() throws Exception {
        try {
            int result = ProjectDataRegistry.getProject().getDepthAreaAnalysisManager().removeAnalysis(areaName);
            return new Integer(result);
        } catch(Throwable t) {
            ErrorProcessor.notifyError(t);
            return new Integer(-1);
        }
    }

    public Object call() throws Exception {
        return execute();
    }
}
