/*
 * Calls renameAnalysis with the area name and key, then stores value as the description of the
 * analysis it returns; the result is 0 on success and -1 otherwise.
 */
package hms.task;

import hms.ErrorProcessor;
import hms.model.analysis.DepthAreaAnalysis;
import hms.model.data.ProjectDataRegistry;

import java.util.concurrent.Callable;

public class DepthAreaUpdateTask implements Callable {

    private String areaName;
    private String depthKey;
    private String value;

    public DepthAreaUpdateTask(String name, String key) {
        this.areaName = name;
        this.depthKey = key;
        // Without setValue this stays null and execute returns -1, though only after
        // renameAnalysis has been called.
        this.value = null;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Integer execute() throws Exception {
        try {
            DepthAreaAnalysis analysis = ProjectDataRegistry.getProject().getDepthAreaAnalysisManager().renameAnalysis(areaName, depthKey);
            Integer result;
            // A null analysis and a missing value both give -1; the description is written only
            // when both are present.
            if ((analysis == null) || (value == null) ) {
                result = new Integer(-1);
            } else {
                analysis.setDescription(value);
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
