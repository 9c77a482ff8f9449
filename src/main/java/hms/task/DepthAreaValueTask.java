/*
 * Adds a child analysis keyed by depthKey under the named area and writes value into its
 * description; returns 0, or -1 when addChildAnalysis gives null or anything throws.
 */
package hms.task;

import hms.ErrorProcessor;
import hms.model.analysis.DepthAreaAnalysis;
import hms.model.data.ProjectDataRegistry;

import java.util.concurrent.Callable;

public class DepthAreaValueTask implements Callable {

    private String areaName;
    private String depthKey;
    private String value;

    public DepthAreaValueTask(String areaName) {
        this.areaName = areaName;
        // Key and value default to empty strings, so execute also runs with no setter called and
        // passes those empty strings on.
        this.depthKey = "";
        this.value = "";
    }

    public void setDepthKey(String property) {
        depthKey = property;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Integer execute() throws Exception {
        try {
            DepthAreaAnalysis analysis = ProjectDataRegistry.getProject().getDepthAreaAnalysisManager()
                    .addChildAnalysis(areaName, depthKey);
            Integer result;
            // Even an empty value overwrites the child's description.
            if (analysis != null) {
                analysis.setDescription(value);
                result = new Integer(0);
            } else {
                result = new Integer(-1);
            }
            return result;
        } catch(Throwable t) {
            ErrorProcessor.notifyError(t);
            return new Integer(-1);
        }
    }

    public Object call() throws Exception {
        return execute();
    }
}
