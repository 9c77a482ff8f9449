/*
 * Adds a depth-area analysis under the given name and sets its depth key, value and duration,
 * returning 0, or -1 when addAnalysis gives null or anything throws.
 */
package hms.task;

import hms.ErrorProcessor;
import hms.model.analysis.DepthAreaAnalysis;
import hms.model.data.ProjectDataRegistry;

import java.util.concurrent.Callable;

public class DepthAreaSettingsTask implements Callable {

    private String areaName;
    private String depthKey;
    private String value;
    /**
     * Fixed at 60 by the constructor and changed by no setter, so every analysis this task adds
     * gets 60 minutes.
     */
    private int durationMinutes;

    public DepthAreaSettingsTask(String name) {
        this.areaName = name;
        // A key or value left unset reaches the analysis as an empty string, not null.
        this.depthKey = "";
        this.value = "";
        this.durationMinutes = 60;
    }

    public void setDepthKey(String property) {
        depthKey = property;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Integer execute() throws Exception {
        try {
            DepthAreaAnalysis analysis = ProjectDataRegistry.getProject().getDepthAreaAnalysisManager().addAnalysis(areaName);
            Integer result;
            // A null result from addAnalysis returns -1 before any setter runs.
            if (analysis == null) {
                result = new Integer(-1);
            } else {
                analysis.setDepthKey(depthKey);
                analysis.setValue(value);
                analysis.setDurationMinutes(durationMinutes);
                result = new Integer(0);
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
