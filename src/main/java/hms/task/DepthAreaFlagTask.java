/*
 * Selects the named depth-area analysis in the current project's manager and runs compute on it
 * with the given flag, returning compute's int or -1 on any error.
 */
package hms.task;

import hms.ErrorProcessor;
import hms.model.analysis.DepthAreaManager;
import hms.model.data.ProjectDataRegistry;

import java.util.concurrent.Callable;

public class DepthAreaFlagTask implements Callable {

    private String areaName;
    private boolean flag;

    public DepthAreaFlagTask(String name, boolean flag) {
        this.areaName = name;
        this.flag = flag;
    }

    public Integer execute() throws Exception {
        try {
            DepthAreaManager depthAreaManager = ProjectDataRegistry.getProject().getDepthAreaAnalysisManager();
            // compute runs on getCurrent(), so the selection made just before decides which
            // analysis is computed.
            depthAreaManager.selectByName(areaName, true);
            int result = depthAreaManager.getCurrent().compute(flag);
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
